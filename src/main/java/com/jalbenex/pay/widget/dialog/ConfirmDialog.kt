/*
 * The builder creates its one ConfirmDialog up front. Each setter changes that dialog at once and
 * returns the builder, and build hands back that same instance, so setters called afterwards still
 * change it. The left and right texts become the negative and positive buttons, whose clicks call
 * the listener's methods, which do nothing unless overridden.
 */
package com.jalbenex.pay.widget.dialog

import android.app.AlertDialog
import android.content.Context

interface ConfirmDialogListener {
    fun onCancelClick() {}
    fun onConfirmClick() {}
}

// A message with a left (cancel) and a right (confirm) button.
class ConfirmDialog(context: Context) : AlertDialog(context) {
    class ConfirmDialogBuilder(context: Context, private val listener: ConfirmDialogListener) {
        private val dialog = ConfirmDialog(context)

        fun setContent(content: String) = apply { dialog.setMessage(content) }

        fun setMessage(message: String) = setContent(message)

        fun setLeftText(text: String) = apply {
            dialog.setButton(BUTTON_NEGATIVE, text) { _, _ -> listener.onCancelClick() }
        }

        fun setRightText(text: String) = apply {
            dialog.setButton(BUTTON_POSITIVE, text) { _, _ -> listener.onConfirmClick() }
        }

        fun setConfirmText(text: String) = setRightText(text)

        fun build() = dialog
    }
}
