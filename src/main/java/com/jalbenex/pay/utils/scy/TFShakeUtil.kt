/*
 * A single in-memory string slot that stays empty until ChannelDetailsPresenter stores the token.
 */
package com.jalbenex.pay.utils.scy

// Keeps the SDK token that the gateway issues (APIList.GET_SDK_TOKEN).
object TFShakeUtil {
    private var pToken = ""

    @JvmStatic
    fun getPToken(): String = pToken

    @JvmStatic
    fun setPToken(token: String) {
        pToken = token
    }
}
