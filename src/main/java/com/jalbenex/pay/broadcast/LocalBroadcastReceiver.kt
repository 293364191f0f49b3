/*
 * Adapts a platform BroadcastReceiver to the one-method BroadcastListener: only the intent is
 * passed on and the context is dropped.
 */
package com.jalbenex.pay.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

interface BroadcastListener {
    fun onReceive(intent: Intent)
}

class LocalBroadcastReceiver(private val listener: BroadcastListener) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        listener.onReceive(intent)
    }
}
