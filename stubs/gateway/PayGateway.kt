// Stand-in for the pay gateway, a server that can't be had here. It answers the SDK's APIList
// paths under /epaygate from memory: tokens, randoms, accounts with cards and balances, orders
// made from the host's sign params, SMS codes (logged) and trade states. Every new account's pay
// password is 123456. Start it with `mvn -q exec:java` (port 8943, or the first argument).
package gateway

import com.cfca.mobile.sipedit.grid.GridSipEditText.SipEncryptData
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalbenex.pay.config.APIList
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.math.BigDecimal
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

object PayGateway {
    private const val PASSWORD = "123456"
    private val random = SecureRandom()
    private val tokens = ConcurrentHashMap<String, String>() // token -> its server random
    private val accounts = ConcurrentHashMap<String, Account>()
    private val orders = ConcurrentHashMap<String, Order>()

    class Card(val seqId: Int, val useable: String, var balance: BigDecimal)

    class Account(val phone: String, val cards: List<Card>) {
        var wallet = BigDecimal("100.00")
        var coinPurse = BigDecimal("50.00")
    }

    /**
     * Sign params (a JSON object): out_trade_no, merchant, amount, user, phone; channel quick_pay
     * (default), wallet, coin_purse or wx; cards, one useable flag a card ("010": the second is
     * not usable; "" none); sms "Y" asks for a code; processing, the queries that still answer 3;
     * elements "N" for missing user elements; pwd_checked; wx_type wx_lite or app; delay, seconds
     * before the pay answer.
     */
    class Order(val id: String, val sign: JsonObject, val account: Account) {
        val amount = BigDecimal(sign.str("amount", "0.01"))
        val channel = sign.str("channel", "quick_pay")
        val needsPwd = !(channel == "wx" && sign.str("pwd_checked", "Y") == "Y")
        var processing = sign.str("processing", "0").toInt()
        var state = 0
        var message = ""
        var pwdOk = false
        var smsCode: String? = null
        var smsOk = false
        var seqid = 0
    }

    fun start(port: Int): HttpServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { exchange ->
            val page = exchange.requestMethod == "GET"
            val text = if (page) "<h1>${exchange.requestURI.path}</h1>" else try {
                Gson().toJson(handle(exchange))
            } catch (e: Exception) {
                Gson().toJson(refuse("BAD_REQUEST", e.toString()))
            }
            val bytes = text.toByteArray()
            exchange.responseHeaders.add("Content-Type", if (page) "text/html" else "application/json")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        println("Pay gateway stand-in on 127.0.0.1:$port")
        return server
    }

    /** The last SMS code sent for an order, as the phone would get it. */
    fun smsCode(transactionId: String) = orders[transactionId]?.smsCode

    private fun handle(exchange: HttpExchange): Map<String, Any?> {
        val path = exchange.requestURI.path.removePrefix("/epaygate")
        val body = JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject
        val pages = "http://" + exchange.requestHeaders.getFirst("Host") + "/epaygate/page/"
        if (path == APIList.GET_SDK_TOKEN) {
            val token = hex(16)
            tokens[token] = ""
            return ok("tk" to token)
        }
        val token = exchange.requestHeaders.getFirst("tk") ?: ""
        val serverRandom = tokens[token] ?: return refuse("TOKEN_INVALID", "Please open the checkout again")
        if (path == APIList.GET_RANDOM) {
            tokens[token] = hex(16)
            return ok("serverRandom" to tokens[token])
        }
        if (path == APIList.GET_PAY_CHANNELS) return channels(body.str("sign_params"), pages)
        val order = orders[body.str("transaction_id")] ?: return refuse("NO_ORDER", "Unknown order")
        return when (path) {
            APIList.GET_INNER_PAGE_URL -> ok("page_url" to pages + "forgetPwd")
            APIList.CHECK_PWD -> checkPassword(order, body, serverRandom)
            APIList.GET_CAPTCHA -> ok("retMsg" to sendSms(order))
            APIList.CHECK_CAPTCHA -> if (order.smsCode != null && body.str("sms") == order.smsCode) {
                order.smsOk = true
                ok()
            } else refuse("SMS_ERROR", "Wrong verification code")
            APIList.PAY -> pay(order, body)
            APIList.QUERY_PAY_RESULT -> {
                if (order.state == 3 && --order.processing <= 0) settle(order)
                ok("trade_state" to order.state, "retMsg" to order.message)
            }
            else -> refuse("NOT_FOUND", path)
        }
    }

    private fun channels(signParams: String, pages: String): Map<String, Any?> {
        val sign = JsonParser.parseString(signParams).asJsonObject
        val id = "T" + sign.str("out_trade_no", hex(8))
        val phone = sign.str("phone", "13812345678")
        val account = accounts.getOrPut(sign.str("user", phone)) {
            Account(phone, sign.str("cards", "0").mapIndexed { i, flag -> Card(i + 1, "$flag", BigDecimal("1000.00")) })
        }
        val order = orders.getOrPut(id) { Order(id, sign, account) }
        val cards = account.cards.map {
            mapOf(
                "accType" to "1", "bankLogoUrl" to "", "bankName" to "Bank ${it.seqId}",
                "cardNo" to "622200000000${1000 + it.seqId}", "cardType" to "${2 - it.seqId % 2}",
                "mobile" to phone, "orderId" to 0, "seqId" to it.seqId, "showDefault" to "0", "useable" to it.useable
            )
        }
        val appId = sign.str("wx_appid", "wx00000000000000")
        val wx = mapOf(
            "amount" to order.amount, "orderId" to 0, "sub_appid" to appId, "wx_type" to sign.str("wx_type", "app"),
            "wx_lite_app_id" to appId, "wx_lite_user_name" to sign.str("wx_user", "gh_000000000000"),
            "wx_lite_path" to "pages/pay/index?transaction_id=$id"
        )
        val details = mapOf(
            "wallet" to mapOf("walletAlias" to "Wallet", "amount" to account.wallet, "walletList" to listOf<Any>()),
            "coin_purse" to mapOf("coinPurseAlias" to "Coin purse", "amount" to account.coinPurse, "coinPurseList" to listOf<Any>()),
            "quick_pay" to mapOf("amount" to order.amount, "addCardUrl" to pages + "addCard", "cardInfoList" to cards),
            "wx" to if (order.channel == "wx") wx else null
        )
        return ok(
            "trans_channel" to order.channel, "transaction_id" to id, "pwd_checked" to sign.str("pwd_checked", "Y"),
            "short_name" to sign.str("merchant"), "total_fee" to order.amount, "element_complete" to (sign.str("elements") != "N"),
            "element_url" to pages + "elements", "element_data" to "Please complete your identity details",
            "channel_details" to details
        )
    }

    private fun checkPassword(order: Order, body: JsonObject, serverRandom: String): Map<String, Any?> {
        val expected = SipEncryptData.encrypt(PASSWORD, serverRandom, body.str("clientRandom"))
        if (serverRandom.isEmpty() || body.str("serverRandom") != serverRandom || body.str("encryptedValue") != expected) {
            return refuse("PWD_ERROR", "Wrong pay password")
        }
        order.pwdOk = true
        if (order.sign.str("sms") != "Y") return ok("is_send_sms" to 1)
        sendSms(order)
        return ok("is_send_sms" to 0, "phone" to order.account.phone, "rest_time" to 60)
    }

    private fun sendSms(order: Order): String {
        order.smsCode = (random.nextInt(900000) + 100000).toString()
        println("SMS to ${order.account.phone} for ${order.id}: ${order.smsCode}")
        return "A new code was sent to ${order.account.phone.take(3)}****${order.account.phone.takeLast(4)}"
    }

    private fun pay(order: Order, body: JsonObject): Map<String, Any?> {
        Thread.sleep(order.sign.str("delay", "0").toLong() * 1000)
        when {
            order.state == 1 -> return refuse("ORDER_PAID", "The order is already paid")
            order.needsPwd && !order.pwdOk -> return refuse("PWD_REQUIRED", "Please enter the pay password")
            order.sign.str("sms") == "Y" && !order.smsOk -> return refuse("SMS_REQUIRED", "Please enter the code")
        }
        order.seqid = JsonParser.parseString(body.str("map")).asJsonObject.str("seqid", "0").toInt()
        if (order.channel == "wx") {
            val fields = mapOf(
                "appid" to order.sign.str("wx_appid", "wx00000000000000"), "partnerid" to order.sign.str("mch_id", "1900000001"),
                "prepayid" to "wx" + hex(12), "packageValue" to "Sign=WXPay", "noncestr" to hex(8),
                "timestamp" to "${System.currentTimeMillis() / 1000}"
            )
            val sign = MessageDigest.getInstance("SHA-256").digest(fields.toString().toByteArray())
            return ok("trade_state" to 0, "retMsg" to "Pay in WeChat", "sign" to hex(sign)) + fields
        }
        if (order.processing > 0) {
            order.state = 3
            order.message = "The payment is processing"
        } else settle(order)
        return ok("trade_state" to order.state, "retMsg" to order.message)
    }

    // Takes the amount off the order's channel: the chosen card, the wallet or the coin purse.
    private fun settle(order: Order) {
        val account = order.account
        val card = account.cards.find { it.seqId == order.seqid && it.useable == "0" }
        val balance = when (order.channel) {
            "wallet" -> account.wallet
            "coin_purse" -> account.coinPurse
            else -> card?.balance ?: BigDecimal.ZERO
        }
        if (balance < order.amount) {
            order.state = 2
            order.message = "Insufficient balance"
            return
        }
        when (order.channel) {
            "wallet" -> account.wallet -= order.amount
            "coin_purse" -> account.coinPurse -= order.amount
            else -> card!!.balance -= order.amount
        }
        order.state = 1
        order.message = "Payment successful"
    }

    private fun ok(vararg fields: Pair<String, Any?>) = mapOf("retCode" to "0000", "retMsg" to "OK") + fields

    private fun refuse(code: String, message: String) = mapOf("retCode" to code, "retMsg" to message)

    private fun hex(size: Int) = hex(ByteArray(size).also { random.nextBytes(it) })

    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

    private fun JsonObject.str(key: String, default: String = "") =
        get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: default
}

fun main(args: Array<String>) {
    PayGateway.start(args.firstOrNull()?.toInt() ?: 8943)
}
