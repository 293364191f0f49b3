// Runs HostActivity under Robolectric against the running gateway stand-in, prints what the
// checkout shows, then cancels. See README.md for the command.
package example

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalbenex.pay.R
import com.jalbenex.pay.ui.activity.TFPayActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HostExample {
    @Test
    fun run() {
        // setup() runs onCreate, which calls pay and records the started intent for the checkout.
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // Robolectric does not launch started activities, so the checkout is built from the intent
        // that the host recorded.
        val checkout = Robolectric.buildActivity(TFPayActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Gives both gateway calls 15 s to answer.
        val end = System.currentTimeMillis() + 15_000
        // The fragment appears only after the token and channel answers have been posted to the
        // main looper.
        while (checkout.supportFragmentManager.fragments.isEmpty()) {
            check(System.currentTimeMillis() < end) { "The checkout did not open: is the gateway stand-in running?" }
            // Sleeping lets the request thread progress, and idle() then runs any answers already
            // posted.
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val checkoutView = checkout.supportFragmentManager.fragments.first().requireView()
        println("Merchant: " + checkoutView.findViewById<TextView>(R.id.tv_company).text)
        println("Amount: " + checkoutView.findViewById<TextView>(R.id.tv_prices).text)
        val rows = checkoutView.findViewById<RecyclerView>(R.id.recycler_view)
        // RecyclerView creates rows only on layout, so fixed bounds are given. Rows that do not
        // fit inside 1000 by 2000 are not created and are not printed.
        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 2000)
        for (i in 0 until rows.childCount) {
            println("Channel: " + rows.getChildAt(i).findViewById<TextView>(R.id.tv_name).text + " " +
                rows.getChildAt(i).findViewById<TextView>(R.id.tv_amount).text)
        }
        // Clicks the fragment's cancel button.
        checkoutView.findViewById<View>(R.id.btn_cancel).performClick()
    }
}
