/*
 * Covers the SMS step. openSms pays a fresh order with sms "Y", so the gateway answers the
 * password check by sending a code to 13912345678, and it builds the SmsActivity that the checkout
 * starts. Keys are pressed on the on-screen keyboard by their labels, and the expected code is
 * read straight from the gateway by the order's transaction id.
 */
package com.jalbenex.pay

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.CacheMemoryStaticUtils
import com.cfca.mobile.sipedit.grid.GridSipEditText
import com.jalbenex.pay.presenter.entity.ChannelDetailsData
import com.jalbenex.pay.ui.activity.SmsActivity
import com.jalbenex.pay.ui.fragment.LoadingExtFragment
import com.jalbenex.pay.utils.scy.TFShakeUtil
import gateway.PayGateway
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class SmsTest : GatewayTest() {
    private lateinit var sms: SmsActivity

    private fun openSms(vararg params: Pair<String, String>): View {
        open("sms" to "Y", "phone" to "13912345678", *params).requireView()
            .findViewById<GridSipEditText>(R.id.pwd_input).setText("123456")
        waitFor { shadowOf(checkout).peekNextStartedActivity() != null }
        sms = start(checkout)
        return sms.supportFragmentManager.fragments.single().requireView()
    }

    /**
     * Keys are matched by label, with '<' standing for the delete key. single fails if no key, or
     * more than one, has that label.
     */
    private fun type(view: View, keys: String) {
        val keyboard = view.findViewById<ViewGroup>(R.id.view_keyboard)
        for (key in keys) {
            val label = if (key == '<') "Delete" else "$key"
            (0 until keyboard.childCount).map { keyboard.getChildAt(it) as TextView }.single { it.text == label }.performClick()
        }
    }

    /**
     * The !! fails until the gateway has sent a code for this order.
     */
    private fun code() = PayGateway.smsCode(CacheMemoryStaticUtils.get<ChannelDetailsData>("channel_params").transaction_id)!!

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun rightCodePaysAfterAWrongOneIsCleared() {
        val view = openSms()
        // The phone shows only its first three and last four digits, and 60 is the gateway's
        // rest_time.
        assertEquals("Code sent to 139****5678", text(view, R.id.send_ok))
        assertEquals("60 s", text(view, R.id.tv_time))
        type(view, "5<")
        assertEquals("", text(view, R.id.grid_view))
        // Adding 1 to each digit mod 10 gives a code that is wrong in every place; for example,
        // 123459 becomes 234560.
        type(view, code().map { '0' + (it - '0' + 1) % 10 }.joinToString(""))
        waitFor { message(dialog()) == "Wrong verification code" }
        assertEquals("", text(view, R.id.grid_view))
        type(view, code())
        waitFor { results.isNotEmpty() }
        assertEquals("success: Payment successful", result())
        assertTrue(sms.isFinishing)
    }

    @Test
    fun processingOrderShowsTheLoadingFragment() {
        // With processing "1", the first result query lowers the count to 0 and settles, so
        // success comes after the loading fragment.
        val view = openSms("processing" to "1")
        type(view, code())
        waitFor { sms.supportFragmentManager.fragments.last() is LoadingExtFragment }
        waitFor { results.isNotEmpty() }
        assertEquals("success: Payment successful", result())
    }

    @Test
    fun resendsOnceTheCountdownEndsAndClosePopCloses() {
        val view = openSms()
        val first = code()
        assertTrue(!view.findViewById<View>(R.id.tv_time).isClickable)
        // Moving the looper 61 s on runs out the whole 60 s countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("Resend code", text(view, R.id.tv_time))
        view.findViewById<View>(R.id.tv_time).performClick()
        waitFor { toast() == "A new code was sent to 139****5678" }
        assertTrue(first != code())
        assertEquals("60 s", text(view, R.id.tv_time))
        view.findViewById<View>(R.id.close_pop).performClick()
        assertTrue(sms.isFinishing)
    }

    @Test
    fun refusedRequestShowsTheMessageAndGoesBack() {
        val view = openSms()
        // A token the gateway never issued makes the resend request fail with TOKEN_INVALID and
        // this message.
        TFShakeUtil.setPToken("expired")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        view.findViewById<View>(R.id.tv_time).performClick()
        val dialog = dialog()
        assertEquals("Please open the checkout again", message(dialog))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(sms.isFinishing)
    }
}
