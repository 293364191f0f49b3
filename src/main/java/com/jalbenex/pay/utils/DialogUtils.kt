/*
 * Shows a message dialog with a single confirm button.
 */
package com.jalbenex.pay.utils

import android.app.Activity
import com.jalbenex.pay.R
import com.jalbenex.pay.widget.dialog.ConfirmDialog
import com.jalbenex.pay.widget.dialog.ConfirmDialogListener

object DialogUtils {
    // A message with a single confirm button.
    @JvmStatic
    fun showDialog(activity: Activity, text: String) {
        // The listener overrides nothing, so a click runs only the interface's default methods.
        ConfirmDialog.ConfirmDialogBuilder(activity, object : ConfirmDialogListener {})
            .setMessage(text)
            .setConfirmText(activity.getString(R.string.main_confirm))
            .build()
            .show()
    }
}
