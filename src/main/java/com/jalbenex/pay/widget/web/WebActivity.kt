/*
 * start puts the URL into the "url" extra of an intent for this activity. onCreate then fills the
 * screen with a WebView that loads that extra, or an empty string when the extra is missing or
 * null.
 */
package com.jalbenex.pay.widget.web

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView

// Shows a gateway page: add card, forget password, user elements.
class WebActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    companion object {
        fun start(activity: Activity, url: String?) {
            activity.startActivity(Intent(activity, WebActivity::class.java).putExtra("url", url))
        }
    }
}
