/*
 * Passes fragment adding to the utilcode library's FragmentUtils, which has the same name.
 */
package com.jalbenex.pay.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object FragmentUtils {
    // Adds fragment to the container, hidden if isHide, and onto the back stack if isAddStack.
    @JvmStatic
    fun addFragment(fm: FragmentManager, fragment: Fragment, containerId: Int, isHide: Boolean, isAddStack: Boolean) {
        // Fully qualified because this object has the same simple name as the library class.
        com.blankj.utilcode.util.FragmentUtils.add(fm, fragment, containerId, isHide, isAddStack)
    }
}
