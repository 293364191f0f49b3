/*
 * Base class for the Robolectric tests. open starts a checkout the way a host app does and
 * collects the host's results, and the other helpers wait, read views, dialogs and toasts, and
 * format results. The gateway starts once, when the companion loads, and answers on its own
 * threads, so waitFor alternates real sleeps with moves of the paused main looper.
 */
package com.jalbenex.pay

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.jalbenex.pay.api.TFPayCallback
import com.jalbenex.pay.api.imp.TFPayFactory
import com.jalbenex.pay.config.PayNetworkConfig
import com.jalbenex.pay.ui.activity.TFPayActivity
import com.jalbenex.pay.ui.fragment.CheckOutFragment
import gateway.PayGateway
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Opens the checkout the way a host does, against the pay gateway stand-in started in-process. */
@RunWith(RobolectricTestRunner::class)
abstract class GatewayTest {
    /**
     * Every intent the host callback receives. result expects exactly one.
     */
    val results = mutableListOf<Intent>()
    lateinit var checkout: TFPayActivity

    fun open(vararg params: Pair<String, String>): CheckOutFragment {
        PayNetworkConfig.setCurrentEnv(3)
        // Each call takes the next order number, so every open gets a fresh order and account: the
        // third call sends out_trade_no 3 and user user3. Params joined with + replace these
        // defaults key by key.
        val sign = mapOf("out_trade_no" to "${++orders}", "user" to "user$orders", "merchant" to "Shop", "amount" to "9.90")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        TFPayFactory.getInstance().pay(host, Gson().toJson(sign + params), object : TFPayCallback {
            override fun onPayResult(intent: Intent) {
                results.add(intent)
            }
        })
        checkout = start(host)
        waitFor { fragment() is CheckOutFragment }
        val fragment = fragment() as CheckOutFragment
        // A wx checkout hides the password grid until confirm, so waiting for its random is left
        // to the tests that need it.
        if (params.none { it.second == "wx" }) ready(fragment)
        return fragment
    }

    // The password grid has its server random and the forget-password page its URL.
    fun ready(fragment: CheckOutFragment) =
        waitFor { listOf("serverRandom", "pageUrl").all { field(fragment, it).isNotEmpty() } }

    fun fragment() = checkout.supportFragmentManager.fragments.lastOrNull()

    /**
     * Reads a private String field by reflection. A field that is null or renamed makes this
     * throw.
     */
    private fun field(fragment: CheckOutFragment, name: String) =
        CheckOutFragment::class.java.getDeclaredField(name).also { it.isAccessible = true }.get(fragment) as String

    inline fun <reified T : Activity> start(from: Activity): T {
        // Takes the intent off the recorded starts, so the next call sees the one after it.
        val intent = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /**
     * Polls for up to 15 s. Each round sleeps 20 ms so gateway and network threads get time, then
     * moves the main looper 20 ms on so their callbacks and timers run. On time-out, check throws.
     */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    fun dialog(): AlertDialog {
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    fun message(dialog: AlertDialog) = shadowOf(dialog).message.toString()

    fun rows(view: View, id: Int): List<String> {
        val list = view.findViewById<RecyclerView>(id)
        // Measuring and laying out the list makes the RecyclerView bind its rows, which childCount
        // and getChildAt rely on.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { (list.getChildAt(it).findViewById<TextView>(R.id.tv_name)
            ?: list.getChildAt(it).findViewById(R.id.tv_pay)).text.toString() }
    }

    // ToastUtils shows its text in a view of its own.
    fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    fun result() = results.single().let { it.getStringExtra("retCode") + ": " + it.getStringExtra("retMsg") }

    companion object {
        private var orders = 0

        init {
            // The port comes from the http.proxyPort system property, which must be set.
            PayGateway.start(System.getProperty("http.proxyPort").toInt())
        }
    }
}
