/*
 * One shared, stateless instance that builds a two-button ConfirmDialog and forwards its clicks to
 * the caller's Callback.
 */
package com.jalbenex.pay.utils

import android.app.Activity
import com.jalbenex.pay.R
import com.jalbenex.pay.widget.dialog.ConfirmDialog
import com.jalbenex.pay.widget.dialog.ConfirmDialogListener

class DialogManager private constructor() {
    interface Callback {
        fun onConfirm()
        fun onCancel()
    }

    // A notice with cancel and confirm buttons.
    fun showNotification(activity: Activity, text: String, callback: Callback) {
        ConfirmDialog.ConfirmDialogBuilder(activity, object : ConfirmDialogListener {
            // The cancel click maps to onCancel and the confirm click to onConfirm, so the caller
            // must implement both.
            override fun onCancelClick() = callback.onCancel()
            override fun onConfirmClick() = callback.onConfirm()
        })
            .setContent(text)
            .setLeftText(activity.getString(R.string.cancel))
            .setRightText(activity.getString(R.string.main_confirm))
            .build()
            .show()
    }

    companion object {
        private val instance = DialogManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
