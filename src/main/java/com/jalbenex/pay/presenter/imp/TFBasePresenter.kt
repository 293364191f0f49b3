/*
 * Runs every gateway call in three stages: a connectivity check, a blocking HTTP POST on a new
 * thread, then one Runnable chosen from the outcome and posted to the main looper. The view
 * reference is the state these stages share. detach clears it, and the final post checks it again,
 * so answers that arrive after detach are dropped.
 */
package com.jalbenex.pay.presenter.imp

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.JsonParser
import com.jalbenex.pay.contract.view.TFBaseCallback
import com.jalbenex.pay.utils.TFHttpUtil
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL

/**
 * Posts JSON to the gateway on a background thread and answers on the main thread: retCode
 * "0000" maps the answer onto the bean, any other goes to [refused] (onPayError by default).
 */
open class TFBasePresenter(private val context: Context, private var view: TFBaseCallback?) {
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread calls post.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun detach() {
        view = null
    }

    protected fun <T> post(
        path: String,
        body: Any,
        type: Class<T>,
        refused: (String, String) -> Unit = { code, msg -> view?.onPayError(code, msg) },
        success: (T) -> Unit
    ) {
        // When offline, onNetWorkError runs at once on the calling thread and no thread is
        // started.
        if (!TFHttpUtil.isNetworkConnected(context)) {
            view?.onNetWorkError()
            return
        }
        Thread {
            // Each branch yields a Runnable: the outcome is chosen off the main thread, and only
            // its delivery happens on the main thread.
            val answer = try {
                // The three parts are joined with no separator added.
                val url = TFHttpUtil.getMainUrl() + TFHttpUtil.getSubUrl() + path
                val connection = URL(url).openConnection() as HttpURLConnection
                // Connect and read each allow 10 s, so one call can last about 20 s before it
                // times out.
                connection.connectTimeout = TIMEOUT_MILLIS
                connection.readTimeout = TIMEOUT_MILLIS
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                TFHttpUtil.getHttpCommHeader().forEach { (name, value) -> connection.setRequestProperty(name, value) }
                connection.outputStream.use { it.write(GsonUtils.toJson(body).toByteArray()) }
                // For an HTTP status of 400 or above, HttpURLConnection.getInputStream throws
                // IOException, so such answers end in onNetWorkError, not in refused.
                val text = connection.inputStream.bufferedReader().use { it.readText() }
                val json = JsonParser.parseString(text).asJsonObject
                // A missing retCode yields a null element, and the resulting NullPointerException
                // ends in onDataException. Text that is not a JSON object fails the same way.
                val code = json.get("retCode").asString
                if (code == "0000") {
                    // The whole answer is mapped, so bean fields come from top-level keys. For
                    // example, {"retCode":"0000","page_url":"u"} becomes
                    // TFGetPageUrlBackBean("u").
                    val data = GsonUtils.fromJson(text, type)
                    Runnable { success(data) }
                } else {
                    val msg = json.get("retMsg").asString
                    Runnable { refused(code, msg) }
                }
            } catch (e: SocketTimeoutException) {
                Runnable { view?.onNetWorkTimeout() }
            } catch (e: IOException) {
                Runnable { view?.onNetWorkError() }
            } catch (e: RuntimeException) {
                Runnable { view?.onDataException() }
            }
            // Checked again on the main thread because detach may have run while the request was
            // in flight. This also stops custom refused handlers that call the view directly.
            handler.post { if (view != null) answer.run() }
        }.start()
    }

    companion object {
        const val TIMEOUT_MILLIS = 10_000
    }
}
