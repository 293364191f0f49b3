/*
 * An EditText that never opens the soft keyboard on focus and exposes its content as a String.
 */
package com.jalbenex.pay.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

// The SMS code field, filled from NumberKeyboardView rather than the system keyboard.
class CodeEditText(context: Context, attrs: AttributeSet?) : EditText(context, attrs) {
    val allText: String
        get() = text.toString()

    init {
        // Needs API 21 or later.
        showSoftInputOnFocus = false
    }
}
