/*
 * Plain holders for the request bodies that Gson serialises and the answers it maps. Field names
 * match the gateway's JSON keys, which is why some are snake_case.
 */
package com.jalbenex.pay.presenter.entity

class TFCheckPwdParamBean {
    /**
     * Every field starts as an empty string, so a field left unset is still sent, with "" as its
     * value.
     */
    var clientRandom = ""
    var serverRandom = ""
    var encryptedValue = ""
    var trans_channel = ""
    var transaction_id = ""
    /**
     * An Int here, while the captcha parameter beans hold seqid as a Long.
     */
    var seqid = 0
}

// is_send_sms 0: a code went to phone, and a new one may be asked for after rest_time seconds.
data class TFCheckPwdBackBean(val is_send_sms: Int, val phone: String?, val rest_time: Int)

data class TFGetPageUrlBackBean(val page_url: String)

// trade_state: 1 paid, 2 failed, 3 processing, 0 waiting for WeChat; the rest is WeChat's app pay.
data class TFPayBackBean(
    val retMsg: String,
    val trade_state: Int,
    val appid: String?,
    val partnerid: String?,
    val prepayid: String?,
    val packageValue: String?,
    val noncestr: String?,
    val timestamp: String?,
    val sign: String?
)

data class TFPwdRandomBean(val serverRandom: String)

class TFGetCaptchaParamBean {
    var seqid = 0L
    var transaction_id = ""
}

data class TFGetCaptchaBackBean(val retMsg: String)

class TFCheckCaptchaParamBean {
    var seqid = 0L
    var sms = ""
    var transaction_id = ""
}

data class TFCheckCaptchaBackBean(val retMsg: String)
