// The host app's part: picks the gateway environment, opens the checkout with its sign params and
// prints the result its callback gets.
package example

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.jalbenex.pay.api.TFPayCallback
import com.jalbenex.pay.api.imp.TFPayFactory
import com.jalbenex.pay.config.PayNetworkConfig

class HostActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before pay, because the checkout posts its first request as soon as TFPayActivity
        // starts.
        PayNetworkConfig.setCurrentEnv(3)
        // The current time in milliseconds makes a new out_trade_no each run. The JSON is passed
        // on unparsed as sign_params.
        val signParams = """{"out_trade_no":"${System.currentTimeMillis()}","merchant":"Demo shop","amount":"12.50"}"""
        // The callback is held by the shared factory, so only the latest pay call's callback is
        // answered.
        TFPayFactory.getInstance().pay(this, signParams, object : TFPayCallback {
            override fun onPayResult(intent: Intent) {
                // retCode is either the gateway's refusal code or "success" or "fail" from
                // PayResultUtils.
                println("Host got: " + intent.getStringExtra("retCode") + ", " + intent.getStringExtra("retMsg"))
            }
        })
    }
}
