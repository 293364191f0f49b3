/*
 * One presenter per gateway call. Each is a thin wrapper over TFBasePresenter.post that names the
 * path, the body and the answer type, then forwards the mapped answer to its view callback.
 * Refusals go to onPayError unless a presenter passes its own handler. ChannelDetailsPresenter
 * chains two calls and stores the SDK token before loading the channels.
 */
package com.jalbenex.pay.presenter.imp

import android.content.Context
import com.jalbenex.pay.config.APIList
import com.jalbenex.pay.contract.view.BusinessCallback
import com.jalbenex.pay.contract.view.ChannelDetailsCallback
import com.jalbenex.pay.contract.view.CheckPwdCallback
import com.jalbenex.pay.contract.view.PageUrlCallback
import com.jalbenex.pay.contract.view.PayResultCallback
import com.jalbenex.pay.contract.view.PwdRandomCallback
import com.jalbenex.pay.contract.view.TFBaseCallback
import com.jalbenex.pay.presenter.entity.ChannelDetailsData
import com.jalbenex.pay.presenter.entity.TFCheckCaptchaBackBean
import com.jalbenex.pay.presenter.entity.TFCheckCaptchaParamBean
import com.jalbenex.pay.presenter.entity.TFCheckPwdBackBean
import com.jalbenex.pay.presenter.entity.TFCheckPwdParamBean
import com.jalbenex.pay.presenter.entity.TFGetCaptchaBackBean
import com.jalbenex.pay.presenter.entity.TFGetCaptchaParamBean
import com.jalbenex.pay.presenter.entity.TFGetPageUrlBackBean
import com.jalbenex.pay.presenter.entity.TFPayBackBean
import com.jalbenex.pay.presenter.entity.TFPwdRandomBean
import com.jalbenex.pay.utils.scy.TFShakeUtil

class ChannelDetailsPresenter(context: Context, private val view: ChannelDetailsCallback) :
    TFBasePresenter(context, view) {
    /**
     * Exists only so Gson can map the token answer's tk field.
     */
    private class Token(val tk: String)

    // type 1 opens the checkout with a new SDK token; 2 reloads with the one it has.
    fun requestChannelDetails(signParams: String, type: Int) {
        /**
         * The same map is posted to both calls, and type is sent as a JSON number.
         */
        val request = mapOf("sign_params" to signParams, "type" to type)
        /**
         * Held as a lambda so it can run either at once or from inside the token answer.
         */
        val load = {
            post(APIList.GET_PAY_CHANNELS, request, ChannelDetailsData::class.java) {
                view.onChannelDetailsLoaded(it)
            }
        }
        /**
         * Trace for type 1: GET_SDK_TOKEN, then setPToken, then GET_PAY_CHANNELS, then
         * onChannelDetailsLoaded. If the token call is refused or fails, the channels are never
         * requested.
         */
        if (type == 1) {
            post(APIList.GET_SDK_TOKEN, request, Token::class.java) {
                // Stored before load(), so the token is in place before the second request is
                // built.
                TFShakeUtil.setPToken(it.tk)
                load()
            }
        } else {
            load()
        }
    }
}

// pay answers the checkout (PayResultCallback), submit the SMS screen (BusinessCallback).
class PayPresenter(context: Context, private val view: TFBaseCallback) : TFBasePresenter(context, view) {
    fun pay(map: Map<String, Any?>) {
        // The cast runs on the main thread when the answer arrives. A view that does not implement
        // PayResultCallback makes it throw ClassCastException there.
        post(APIList.PAY, map, TFPayBackBean::class.java) { (view as PayResultCallback).onPayResult(it) }
    }

    fun submit(map: Map<String, Any?>) {
        // Cast at call time, so a view that is not a BusinessCallback fails before any request is
        // made. Refusals go to onRequestFailed with both code and message.
        val business = view as BusinessCallback
        post(APIList.PAY, map, TFPayBackBean::class.java, business::onRequestFailed) { business.onPayResult(it) }
    }

    fun queryPayResult(transactionId: String) {
        // Shares pay's answer type and callback. LoadingExtFragment calls this repeatedly while an
        // order is processing.
        post(APIList.QUERY_PAY_RESULT, mapOf("transaction_id" to transactionId), TFPayBackBean::class.java) {
            (view as PayResultCallback).onPayResult(it)
        }
    }
}

class TFInnerPagePresenter(context: Context, private val view: PageUrlCallback) : TFBasePresenter(context, view) {
    fun requestPageUrl(map: Map<String, String>) {
        post(APIList.GET_INNER_PAGE_URL, map, TFGetPageUrlBackBean::class.java) { view.onPageUrlReceived(it) }
    }
}

class TFPayPwdPresenter(context: Context, private val view: CheckPwdCallback) : TFBasePresenter(context, view) {
    fun checkPassword(bean: TFCheckPwdParamBean) {
        // The whole bean is serialised as the body, including fields left at their defaults.
        post(APIList.CHECK_PWD, bean, TFCheckPwdBackBean::class.java) { view.onCheckPwdResult(it) }
    }
}

class TFPwdKeyboardRandomPresenter(context: Context, private val view: PwdRandomCallback) :
    TFBasePresenter(context, view) {
    fun requestServerRandom() {
        // The empty map is serialised as {}.
        post(APIList.GET_RANDOM, emptyMap<String, String>(), TFPwdRandomBean::class.java) { view.onRandomReceived(it) }
    }
}

// A refused resend goes to onRequestFailed; a refused code to onBusinessException.
class TFPayCaptchaPresenter(context: Context, private val view: BusinessCallback) : TFBasePresenter(context, view) {
    fun getCaptcha(bean: TFGetCaptchaParamBean) {
        // A refused resend reaches the view with both retCode and retMsg.
        post(APIList.GET_CAPTCHA, bean, TFGetCaptchaBackBean::class.java, view::onRequestFailed) { view.onCaptchaSent(it) }
    }

    fun checkCaptcha(bean: TFCheckCaptchaParamBean) {
        // For a refused code the retCode is dropped and only the message is passed on.
        post(APIList.CHECK_CAPTCHA, bean, TFCheckCaptchaBackBean::class.java, { _, msg -> view.onBusinessException(msg) }) {
            view.onCaptchaChecked(it)
        }
    }
}
