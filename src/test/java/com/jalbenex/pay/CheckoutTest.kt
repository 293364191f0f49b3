/*
 * Drives the checkout end to end against the in-process gateway. Each test opens a fresh order
 * through GatewayTest.open, works the views by id, and checks what the host's callback receives,
 * which activity starts next, or which dialog or toast shows. Sign params pick the case: card
 * flags, processing counts, elements, or the wx channel. Robolectric only records started
 * activities, so the tests build them with start or read their intents.
 */
package com.jalbenex.pay

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.CacheMemoryStaticUtils
import com.cfca.mobile.sipedit.grid.GridSipEditText
import com.jalbenex.pay.ui.activity.LoadingActivity
import com.jalbenex.pay.ui.fragment.CardListFragment
import com.jalbenex.pay.utils.wx.WeChatUtils
import com.jalbenex.pay.widget.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class CheckoutTest : GatewayTest() {
    /**
     * Six digits are enough to submit, because the grid tells its delegator once the sixth digit
     * is in.
     */
    private fun password(fragment: androidx.fragment.app.Fragment, digits: String) =
        fragment.requireView().findViewById<GridSipEditText>(R.id.pwd_input).setText(digits)

    /**
     * Runs pending main-looper work so the start is recorded, then checks that the intent targets
     * WebActivity. It returns the last path segment of the url, so a page URL ending in
     * /page/forgetPwd gives forgetPwd.
     */
    private fun webPage() = shadowOf(checkout).also { shadowOf(Looper.getMainLooper()).idle() }.nextStartedActivity.let {
        assertEquals(WebActivity::class.java.name, it.component?.className)
        it.getStringExtra("url")!!.substringAfterLast('/')
    }

    // The dialog shows text, and its button opens WebActivity on page.
    private fun dialogOpensPage(text: String, button: Int, page: String) {
        val dialog = dialog()
        assertEquals(text, message(dialog))
        dialog.getButton(button).performClick()
        assertEquals(page, webPage())
    }

    @Test
    fun opensWithMerchantAmountAndChannelsThenCancels() {
        // cards "0" gives one usable card with seqId 1. The gateway names it Bank 1, with card
        // type 2 - 1 % 2 = 1 (Debit) and a number ending in 1001, and it is listed after the
        // wallet and coin purse.
        val view = open("cards" to "0").requireView()
        assertEquals("Shop", view.findViewById<TextView>(R.id.tv_company).text)
        assertEquals("9.90", view.findViewById<TextView>(R.id.tv_prices).text)
        assertEquals(listOf("Wallet", "Coin purse", "Bank 1 Debit card (1001)"), rows(view, R.id.recycler_view))
        view.findViewById<View>(R.id.btn_cancel).performClick()
        assertEquals("cancel: Payment cancelled", result())
        assertTrue(checkout.isFinishing)
    }

    @Test
    fun rightPasswordPaysAndReportsToTheHost() {
        password(open(), "123456")
        waitFor { results.isNotEmpty() }
        assertEquals("success: Payment successful", result())
        assertTrue(checkout.isFinishing)
    }

    @Test
    fun processingOrderEndsThroughTheLoadingScreen() {
        // With processing "2", pay answers trade state 3. Each result query lowers the count, so
        // the first query (2 to 1) still answers 3 and the second (1 to 0) settles and answers
        // success.
        password(open("processing" to "2"), "123456")
        waitFor { shadowOf(checkout).peekNextStartedActivity() != null }
        start<LoadingActivity>(checkout)
        waitFor { results.isNotEmpty() }
        assertEquals("success: Payment successful", result())
    }

    @Test
    fun wrongPasswordOffersTheForgetPasswordPage() {
        password(open(), "111111")
        // The gateway refuses the digest of 111111 with this message. The dialog's negative button
        // opens the forgetPwd page the gateway named.
        dialogOpensPage("Wrong pay password", AlertDialog.BUTTON_NEGATIVE, "forgetPwd")
    }

    @Test
    fun choosesAUsableCardAndTheCardAddedBroadcastReloads() {
        // Flags "010" give three cards, and only Bank 2 is not usable. Row 2 of the checkout is
        // the card row, and clicking it opens CardListFragment. The rows call first lays the list
        // out so that getChildAt finds that row.
        val view = open("cards" to "010").requireView()
        view.findViewById<RecyclerView>(R.id.recycler_view).also { rows(view, R.id.recycler_view) }.getChildAt(2).performClick()
        val list = (fragment() as CardListFragment).requireView()
        val cards = list.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(listOf("Bank 1 Debit card (1001)", "Bank 2 Credit card (1002)", "Bank 3 Debit card (1003)", "Add a bank card"),
            rows(list, R.id.recycler_view))
        assertEquals(View.VISIBLE, cards.getChildAt(1).findViewById<View>(R.id.tv_not_support_card).visibility)
        // Clicking the unusable card leaves the cached seqid at the first card's 1. Clicking Bank
        // 3 makes it 3 and puts Bank 3 in the checkout's card row.
        cards.getChildAt(1).performClick()
        assertEquals(1, CacheMemoryStaticUtils.get<Int>("seqid"))
        cards.getChildAt(2).performClick()
        waitFor { rows(view, R.id.recycler_view)[2] == "Bank 3 Debit card (1003)" }
        assertEquals(3, CacheMemoryStaticUtils.get<Int>("seqid"))

        // The add-card broadcast makes the checkout reload its channels, after which its card row
        // shows Bank 1 again.
        LocalBroadcastManager.getInstance(checkout).sendBroadcast(Intent("android.intent.action.ADD_CARD_SUCCESS"))
        waitFor { rows(view, R.id.recycler_view)[2] == "Bank 1 Debit card (1001)" }
    }

    @Test
    fun unusableCardAsksToAddACardAndSendsNothing() {
        // Flags "10" make Bank 1 unusable and Bank 2 usable. The right password still ends at the
        // toast: nothing reaches the host and no activity starts.
        password(open("cards" to "10"), "123456")
        waitFor { toast() == "Please add a card" }
        assertTrue(results.isEmpty())
        assertNull(shadowOf(checkout).nextStartedActivity)
    }

    @Test
    fun emptyCardListOpensTheAddCardPage() {
        // An empty cards string gives the account no cards, and the third row then opens the
        // addCard page.
        val view = open("cards" to "").requireView()
        view.findViewById<RecyclerView>(R.id.recycler_view).also { rows(view, R.id.recycler_view) }.getChildAt(2).performClick()
        assertEquals("addCard", webPage())
    }

    @Test
    fun missingElementsNoticeOpensTheElementPage() {
        // elements "N" makes element_complete false, which brings up the notice. Its positive
        // button opens the elements page.
        open("elements" to "N")
        dialogOpensPage("Please complete your identity details", AlertDialog.BUTTON_POSITIVE, "elements")
    }

    @Test
    fun wxConfirmRevealsThePasswordThenHandsTheOrderToWeChat() {
        // pwd_checked "N" makes the gateway require the password for wx too. open skipped ready
        // for the wx channel, so ready is awaited below, once the grid is shown.
        val fragment = open("channel" to "wx", "pwd_checked" to "N", "wx_type" to "wx_lite", "wx_user" to "gh_shop", "wx_appid" to "wxshop")
        val view = fragment.requireView()
        val grid = view.findViewById<GridSipEditText>(R.id.pwd_input)
        assertEquals(View.INVISIBLE, grid.visibility)
        view.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals(View.VISIBLE, grid.visibility)
        ready(fragment)
        grid.setText("123456")
        waitFor { checkout.isFinishing }
        assertEquals("gh_shop", WeChatUtils.USER_NAME)
        assertEquals(2, WeChatUtils.MINI_PROGRAM_TYPE)
        assertWeChatRequest("wxshop")
    }

    @Test
    fun wxAppPayGoesStraightToWeChat() {
        // pwd_checked defaults to "Y", so wx needs no password and confirm alone pays. wx_type
        // defaults to app.
        open("channel" to "wx", "wx_appid" to "wxapp").requireView().findViewById<View>(R.id.btn_confirm).performClick()
        waitFor { checkout.isFinishing }
        assertWeChatRequest("wxapp")
    }

    // No WeChat app is installed: the OpenSDK's own request, which it logs, ends the job here.
    private fun assertWeChatRequest(appId: String) {
        val logs = ShadowLog.getLogs().map { it.msg }
        assertTrue(logs.any { it.startsWith("createWXAPI, appId = $appId") })
        assertTrue(logs.any { it.startsWith("sendReq failed") })
    }

    @Test
    fun networkTimeoutShowsTheTimeoutDialog() {
        // delay "11" holds the gateway's pay answer for eleven seconds, and the checkout gives up
        // first and shows the timeout dialog.
        open("channel" to "wx", "delay" to "11").requireView().findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals("The network timed out, please try again", message(dialog()))
    }
}
