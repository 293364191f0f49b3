/*
 * Builds twelve buttons in a three-column grid, in the order of the key list, so the blank
 * disabled slot puts 0 under 8 and the delete key at the bottom right. Every click goes to the
 * single listener last passed to setIOnKeyboardListener, and clicks made before one is set do
 * nothing.
 */
package com.jalbenex.pay.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.GridLayout
import com.jalbenex.pay.R

// Digit keys 1-9 and 0 and a delete key, in rows of three.
class NumberKeyboardView(context: Context, attrs: AttributeSet?) : GridLayout(context, attrs) {
    interface OnKeyboardListener {
        fun onKeyInput(text: String)
        fun onKeyDelete()
    }

    private var listener: OnKeyboardListener? = null

    init {
        columnCount = 3
        val delete = context.getString(R.string.delete)
        for (key in listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", delete)) {
            val button = Button(context)
            button.text = key
            button.isEnabled = key.isNotEmpty()
            button.setOnClickListener {
                if (key == delete) listener?.onKeyDelete() else listener?.onKeyInput(key)
            }
            addView(button)
        }
    }

    fun setIOnKeyboardListener(listener: OnKeyboardListener) {
        this.listener = listener
    }
}
