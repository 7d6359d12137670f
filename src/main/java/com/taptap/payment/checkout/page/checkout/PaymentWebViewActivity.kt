/*
 * Shows a page with a close button, a title and a WebView that loads a URL, with the title and URL
 * taken from intent extras under the companion keys. onCreate first runs ULGuard.check and ends
 * the process when it returns false. Otherwise it inflates the layout, makes the close button
 * finish the activity and sets up the WebView with JavaScript, a wide viewport and a transparent
 * background. Back presses step back through the WebView history before the default handling, and
 * onDestroy destroys the WebView.
 */
package com.taptap.payment.checkout.page.checkout

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Window
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.taptap.payment.checkout.R
import np.ULGuard

internal class PaymentWebViewActivity : Activity() {

    /**
     * These lazy lookups only work after setContentView in onCreate; reading them earlier would
     * find no view.
     */
    private val closeView: ImageView by lazy {
        findViewById(R.id.close)
    }
    private val titleView: TextView by lazy {
        findViewById(R.id.title)
    }
    private val webView: WebView by lazy {
        findViewById(R.id.web_view)
    }
    private val intentTitle by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(INTENT_PARAMS_TITLE)
    }

    private val url by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(INTENT_PARAMS_URL)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        // A failed check exits the process before any window feature or layout is set.
        if (!ULGuard.check(this)) { //if it is invalid
            System.exit(0)
            finish()
            return
        }
        // requestWindowFeature has to run before any content is set, so it comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(
            LayoutInflater.from(this)
                .inflate(R.layout.tc_activity_payment_webview, null)
        )

        closeView.setOnClickListener {
            finish()
        }

        titleView.text = intentTitle

        // A missing or empty URL leaves the WebView blank; the elvis fallback only turns the
        // nullable value into a String.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url ?: "")
        }

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.javaScriptEnabled = true
    }

    override fun onDestroy() {
        super.onDestroy()
        webView.destroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key moves back through the WebView history first, and only when there is no
        // history left does it fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    companion object {
        /**
         * With either extra missing, the title reads null and no page is loaded.
         */
        const val INTENT_PARAMS_TITLE = "intent_params_title"
        const val INTENT_PARAMS_URL = "intent_params_url"
    }
}
