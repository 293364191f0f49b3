/*
 * Sends a request to WeChat to launch a mini program, using four statics shared by every instance.
 */
package com.jalbenex.pay.utils.wx

import android.app.Activity
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

// Opens the order's WeChat mini program; the statics are set per order before newInstance().
class WeChatUtils {
    fun launchMiniProgram(activity: Activity) {
        val request = WXLaunchMiniProgram.Req()
        // The statics are read when launchMiniProgram runs, so their values at that moment are the
        // ones sent.
        request.userName = USER_NAME
        request.path = PATH
        request.miniprogramType = MINI_PROGRAM_TYPE
        // Creates a new API object on each call and sends without calling registerApp.
        WXAPIFactory.createWXAPI(activity, APP_ID).sendReq(request)
    }

    companion object {
        @JvmField
        var APP_ID: String? = null
        @JvmField
        var PATH: String? = null
        @JvmField
        var USER_NAME: String? = null
        @JvmField
        var MINI_PROGRAM_TYPE = 0

        @JvmStatic
        fun newInstance() = WeChatUtils()
    }
}
