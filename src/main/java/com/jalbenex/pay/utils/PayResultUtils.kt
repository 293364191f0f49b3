/*
 * Callable as PayResultUtils(state) through operator invoke. It builds the host's result intent
 * from the state and the cached dialog_content message.
 */
package com.jalbenex.pay.utils

import android.content.Intent
import com.blankj.utilcode.util.CacheMemoryStaticUtils
import com.jalbenex.pay.api.imp.TFPayFactory
import com.jalbenex.pay.base.TFBaseActivity

// Reports an order's final trade_state to the host (1 is "success", any other "fail") and closes the SDK.
object PayResultUtils {
    operator fun invoke(state: Int) {
        val intent = Intent()
        intent.putExtra("retCode", if (state == 1) "success" else "fail")
        // Falls back to "" when no message is cached.
        intent.putExtra("retMsg", CacheMemoryStaticUtils.get("dialog_content", ""))
        TFPayFactory.getInstance().callback.onPayResult(intent)
        // The host is called first, and then every tracked SDK screen is finished.
        TFBaseActivity.finishAll()
    }
}
