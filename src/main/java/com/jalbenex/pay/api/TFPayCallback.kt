/*
 * Declares the one callback through which the SDK returns every payment outcome to the host app.
 */
package com.jalbenex.pay.api

import android.content.Intent

/** The host app's result callback: every result carries the extras retCode and retMsg. */
interface TFPayCallback {
    fun onPayResult(intent: Intent)
}
