// Stand-in for the vendor's secure password grid: the listener that hears of a complete input.
package com.cfca.mobile.sipedit.grid

abstract class GridSipEditTextDelegator {
    abstract fun b(input: GridSipEditText?)
}
