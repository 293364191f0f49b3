/*
 * Checks parts that need no UI: Parcelable round trips, card titles, the token header, and the
 * base URLs that follow the environment set with PayNetworkConfig.
 */
package com.jalbenex.pay

import android.os.Parcel
import android.os.Parcelable
import com.jalbenex.pay.config.PayNetworkConfig
import com.jalbenex.pay.presenter.entity.CardInfo
import com.jalbenex.pay.presenter.entity.Wx
import com.jalbenex.pay.utils.TFCardStringUtil
import com.jalbenex.pay.utils.TFHttpUtil
import com.jalbenex.pay.utils.scy.TFShakeUtil
import org.junit.Assert.assertEquals
import org.junit.Test

class UnitTest : GatewayTest() {
    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        // Rewinding to 0 is needed, or reading would start at the end of what was written.
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel)
    }

    @Test
    fun cardInfoAndWxSurviveAParcel() {
        val card = CardInfo("1", "logo", "Bank", "6222001234", "2", "139", 7, 3, "0", "1")
        assertEquals(card, roundTrip(card, CardInfo.CREATOR))
        val wx = Wx("9.90", 5, "wxapp", "wx_lite", "wxlite", "gh_shop", "pages/pay")
        assertEquals(wx, roundTrip(wx, Wx.CREATOR))
    }

    @Test
    fun cardTitleNamesBankTypeAndLastFourDigits() {
        // Type 2 reads Credit card, and the last four digits, 1234, end the title. Type 0 with no
        // number leaves just the bank name.
        assertEquals("Bank Credit card (1234)", TFCardStringUtil.getCardTitle("Bank", 2, "6222001234"))
        assertEquals("Bank", TFCardStringUtil.getCardTitle("Bank", 0, null))
    }

    @Test
    fun headersCarryTheIssuedTokenAndUrlsFollowTheEnvironment() {
        open()
        assertEquals(TFShakeUtil.getPToken(), TFHttpUtil.getHttpCommHeader()["tk"])
        // The gateway's token is 16 random bytes in hex, hence 32 characters.
        assertEquals(32, TFShakeUtil.getPToken().length)
        assertEquals("http://e.staging.example:8943/epaygate", TFHttpUtil.getMainUrl() + TFHttpUtil.getSubUrl())
        assertEquals("ws://e.staging.example:30010/", TFHttpUtil.getWsMainUrl())
        // open sets environment 3 on every call, so switching to 9 here doesn't carry over into
        // tests that open a checkout.
        PayNetworkConfig.setCurrentEnv(9)
        assertEquals("https://gateway.example/payserver", TFHttpUtil.getMainUrl() + TFHttpUtil.getSubUrl())
        assertEquals("wss://gateway.example/", TFHttpUtil.getWsMainUrl())
    }
}
