/*
 * Starts the checkout and keeps the host's callback on one shared instance. The sign params reach
 * the checkout through the in-memory cache under "sign_params", not through the intent.
 */
package com.jalbenex.pay.api.imp

import android.app.Activity
import android.content.Intent
import com.blankj.utilcode.util.CacheMemoryStaticUtils
import com.jalbenex.pay.api.TFPayCallback
import com.jalbenex.pay.ui.activity.TFPayActivity

class TFPayFactory private constructor() {
    /**
     * Reading this before the first pay call throws UninitializedPropertyAccessException. Each pay
     * call replaces the previous callback.
     */
    lateinit var callback: TFPayCallback

    // The host's entry: keeps its callback and sign params, then opens the checkout.
    fun pay(activity: Activity, signParams: String, callback: TFPayCallback) {
        this.callback = callback
        // Cached before startActivity, so TFPayActivity.onCreate finds the params when it reads
        // them.
        CacheMemoryStaticUtils.put("sign_params", signParams)
        activity.startActivity(Intent(activity, TFPayActivity::class.java))
    }

    companion object {
        private val instance = TFPayFactory()

        @JvmStatic
        fun getInstance() = instance
    }
}
