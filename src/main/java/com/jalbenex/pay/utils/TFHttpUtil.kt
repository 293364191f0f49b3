/*
 * Builds the common request headers, chooses HTTP and WebSocket base addresses and a path segment
 * from the environment number that PayNetworkConfig.getCurrentEnv() returns, and reports whether
 * the device has a connected network. The three address getters each switch on that same number,
 * so a new environment value needs a case in all three.
 */
package com.jalbenex.pay.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.text.TextUtils

import com.jalbenex.pay.config.PayNetworkConfig
import com.jalbenex.pay.utils.scy.TFShakeUtil

import kotlin.jvm.JvmStatic

object TFHttpUtil {

    // 配置请求头
    @JvmStatic
    fun getHttpCommHeader(): Map<String, String> {
        val headers = HashMap<String, String>()
        // Joined with commas, for example "<model>,34,14" for SDK level 34 and release 14.
        val model: String =
            Build.MODEL + "," + Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE
        headers["sdkversion"] = "1.0"
        headers["system"] = "2"
        headers["systemver"] = model
        headers["user-agent"] = "tfpaysdk"
        // The tk header is added only when the token is non-empty; TextUtils.isEmpty also treats
        // null as empty, so no null value goes into the map.
        val token = TFShakeUtil.getPToken()
        if (!TextUtils.isEmpty(token)) {
            headers["tk"] = token
        }

        return headers
    }

    @JvmStatic
    fun getMainUrl(): String {
        // Any number outside 0 to 4 gets the same address as 0.
        return when (PayNetworkConfig.getCurrentEnv()) {
            0 -> {
                "https://gateway.example/"
            }
            1 -> {
                "https://e.staging.example:4443/"
            }
            2 -> {
                "https://gateway.staging.example:9943/"
            }
            3 -> {
                "http://e.staging.example:8943/"
            }
            4 -> {
                "https://m1.example/"

            }
            else -> {
                "https://gateway.example/"
            }
        }
    }

    @JvmStatic
    fun getSubUrl(): String {
        // Every listed environment gives "epaygate"; only unmatched numbers give "payserver".
        return when (PayNetworkConfig.getCurrentEnv()) {
            0 -> {
                "epaygate"
            }
            1 -> {
                "epaygate"
            }
            2 -> {
                "epaygate"
            }
            3 -> {
                "epaygate"
            }
            4 -> {
                "epaygate"
            }
            else -> {
                "payserver"
            }
        }
    }


    @JvmStatic
    fun getWsMainUrl(): String {
        // Environments 1, 2 and 3 share one address.
        return when (PayNetworkConfig.getCurrentEnv()) {
            0 -> {
                "https://gateway.example/"
            }
            1 -> {
                "ws://e.staging.example:30010/"
            }
            2 -> {
                "ws://e.staging.example:30010/"
            }
            3 -> {
                "ws://e.staging.example:30010/"
            }
            4 -> {
                "wss://m1.example/"

            }
            else -> {
                "wss://gateway.example/"
            }
        }
    }

    @JvmStatic
    fun isNetworkConnected(context: Context): Boolean {
        try {
            // A failed lookup or cast lands in the catch and reports false.
            val mConnectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val mNetworkInfo = mConnectivityManager.activeNetworkInfo
            // A null active network means there is none, so control falls through to false.
            if (mNetworkInfo != null) {
                // Needs both isConnected and a detailed state of CONNECTED to return true.
                return mNetworkInfo.isConnected && mNetworkInfo.detailedState == NetworkInfo.DetailedState.CONNECTED
            }
        } catch (e: Exception) {
            return false
        }
        return false
    }
}
