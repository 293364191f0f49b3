/*
 * Compile-time string constants for the SDK's network addresses: HTTPS and WebSocket base URLs per
 * environment, two bare subdomain labels, and endpoint paths under /sdk. The object holds no
 * logic, so choosing an environment and joining a base URL to a path happen wherever these
 * constants are read.
 */
package com.jalbenex.pay.config

object APIList {

    //产品环境
    const val MAIN_URL_PRODUCT = "https://pay.bank.example/"
    /**
     * Second HTTPS host on the default port; its WebSocket counterpart is WS_MAIN_URL_RC below.
     */
    const val MAIN_URL_RC = "https://m1.bank.example/"
    /**
     * Beta uses explicit port 4443, while the matching WebSocket beta URL uses port 30010 and
     * unencrypted ws.
     */
    const val MAIN_URL_BETA = "https://e.test.bank.example:4443/"

    /**
     * The only base URL using plain http rather than https, on port 8943 of the same test host as
     * beta.
     */
    const val MAIN_URL_DEVELOP: String = "http://e.test.bank.example:8943/"
    /**
     * No WebSocket constant exists for this environment or for the develop one.
     */
    const val MAIN_URL_BETA_INTERNAL: String = "https://pay.test.bank.example:9943/"

    //子域名
    const val SUB_TFPAY = "walletgate"
    /**
     * Subdomains are plain labels with no dots or slashes.
     */
    const val SUB_EPAY_GATE = "epaygate"

    //websoket地址
    const val WS_MAIN_URL_PRODUCT: String = "wss://pay.bank.example/"
    const val WS_MAIN_URL_RC: String = "wss://m1.bank.example/"
    const val WS_MAIN_URL_BETA: String = "ws://e.test.bank.example:30010/"

    //外部调用支付地址
    const val GET_OUTER_PAGE_URL = "/sdk/queryOutPageUrl"
    //内部调用支付地址
    const val GET_INNER_PAGE_URL = "/sdk/queryInnerPageUrl"
    //查询支付结果
    const val QUERY_PAY_RESULT = "/sdk/queryOrder"
    //支付
    const val PAY = "/sdk/reservatePay"
    //签约
    const val SIGN_AUTH_APPOINTED = "/sdk/signAuthAppointed"
    //获取所有通道
    const val GET_PAY_CHANNELS = "/sdk/signAuth"
    //获取公钥
    const val GET_PUBLIC_KEY = "/sdk/getSdkPublicKey"
    //开启会员付款码
    const val OPEN_MEMBER_PAYMENT_CODE = "/sdk/openMemberPaymentCode"
    //处理密码和付款码支付
    const val HANDLE_PWD_AND_CODE_PAY = "/sdk/handlePwdAndCodePay"
    //处理短信和密码支付
    const val CHECK_PWD = "/sdk/handlePwdAndSms"
    //获取sdk的token
    const val GET_SDK_TOKEN = "/sdk/getSdkToken"
    //获取二维码地址
    const val GET_QR_URL = "/sdk/getQRcode"
    //处理付款码支付
    const val HANDLE_CODE = "/sdk/handleCode"
    //获取随机数
    const val GET_RANDOM = "/sdk/getRandom"
    //上传文件
    const val UPLOAD_FILE_URL = "/sdk/uploadFile"
    //发送短信验证码
    const val GET_CAPTCHA = "/sdk/sendSmsCode"
    //校验短信验证码
    const val CHECK_CAPTCHA = "/sdk/checkSmsCode"
}
