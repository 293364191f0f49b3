/*
 * Copies WeChat's app-pay fields from the pay answer into a PayReq and sends it.
 */
package com.jalbenex.pay.utils.wx

import android.app.Activity
import com.jalbenex.pay.presenter.entity.TFPayBackBean
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

// Hands a wx order to WeChat's app pay with the values of the pay answer.
object WxPayUtils {
    /**
     * A plain method, not an operator, so it is called as WxPayUtils.invoke(activity, data).
     */
    fun invoke(activity: Activity, data: TFPayBackBean) {
        val request = PayReq()
        request.appId = data.appid
        request.partnerId = data.partnerid
        request.prepayId = data.prepayid
        request.packageValue = data.packageValue
        request.nonceStr = data.noncestr
        request.timeStamp = data.timestamp
        request.sign = data.sign
        val api = WXAPIFactory.createWXAPI(activity, data.appid)
        // The same appid creates the API and registers it, and registration happens before the
        // request is sent.
        api.registerApp(data.appid)
        api.sendReq(request)
    }
}
