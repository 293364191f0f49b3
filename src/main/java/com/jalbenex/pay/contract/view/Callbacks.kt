/*
 * Declares the view-side contracts that presenters answer through. TFBaseCallback carries the
 * shared failures, each with an empty default body. Each screen's interface extends it with its
 * success method. Because TFBasePresenter sends network and parse failures to these defaults, a
 * view that does not override one ignores that failure.
 */
package com.jalbenex.pay.contract.view

import com.jalbenex.pay.presenter.entity.ChannelDetailsData
import com.jalbenex.pay.presenter.entity.TFCheckCaptchaBackBean
import com.jalbenex.pay.presenter.entity.TFCheckPwdBackBean
import com.jalbenex.pay.presenter.entity.TFGetCaptchaBackBean
import com.jalbenex.pay.presenter.entity.TFGetPageUrlBackBean
import com.jalbenex.pay.presenter.entity.TFPayBackBean
import com.jalbenex.pay.presenter.entity.TFPwdRandomBean

// The failures every presenter reports; a view overrides those it shows.
interface TFBaseCallback {
    fun onPayError(retCode: String, retMsg: String) {}
    fun onNetWorkTimeout() {}
    fun onNetWorkError() {}
    fun onGeneralError(errMsg: String) {}
    fun onBusinessException(errMsg: String) {}
    fun onDataException() {}
}

interface ChannelDetailsCallback : TFBaseCallback {
    fun onChannelDetailsLoaded(data: ChannelDetailsData)
}

interface PwdRandomCallback : TFBaseCallback {
    /**
     * Unlike the other success methods, this one has a default body, so an implementer may leave
     * it out.
     */
    fun onRandomReceived(data: TFPwdRandomBean) {}
}

interface CheckPwdCallback : TFBaseCallback {
    fun onCheckPwdResult(data: TFCheckPwdBackBean)
}

interface PayResultCallback : TFBaseCallback {
    fun onPayResult(data: TFPayBackBean)
}

interface PageUrlCallback : TFBaseCallback {
    fun onPageUrlReceived(data: TFGetPageUrlBackBean)
}

interface BusinessCallback : TFBaseCallback {
    fun onCaptchaSent(data: TFGetCaptchaBackBean)
    fun onCaptchaChecked(data: TFCheckCaptchaBackBean)
    fun onPayResult(data: TFPayBackBean)
    /**
     * Receives the gateway refusals of captcha resend and submit, which TFBasePresenter would
     * otherwise send to onPayError.
     */
    fun onRequestFailed(retCode: String, retMsg: String)
}
