/*
 * Sets up the password grid for masked numeric input capped at six characters.
 */
package com.jalbenex.pay.utils

import android.text.InputFilter
import android.text.InputType
import com.cfca.mobile.sipedit.grid.GridSipEditText

object PasswordKeyboardUtils {
    // The pay password: six digits, hidden as typed.
    @JvmStatic
    fun initKeyboard(grid: GridSipEditText) {
        grid.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        // Replaces any filters the field already had.
        grid.filters = arrayOf(InputFilter.LengthFilter(6))
    }
}
