/*
 * Gives each SDK screen the shared container layout and records it in a static list from onCreate
 * to onDestroy, so finishAll can close every screen still open.
 */
package com.jalbenex.pay.base

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.jalbenex.pay.R

/** The SDK's screens: one fragment container each, all closed together when a payment ends. */
open class TFBaseActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tf_activity_container)
        opened.add(this)
    }

    override fun onDestroy() {
        opened.remove(this)
        super.onDestroy()
    }

    companion object {
        private val opened = mutableListOf<TFBaseActivity>()

        /**
         * Walks a copy, so removals made in onDestroy cannot change the list while it is being
         * iterated.
         */
        fun finishAll() = opened.toList().forEach { it.finish() }
    }
}
