/*
 * Hosts an Alipay H5 payment page in a transparent WebView and turns its outcome into one call to
 * alipayCNResultCallback, after which the activity finishes. onCreate reads the pay URL extra, and
 * each navigation is first offered to PayTask's interceptor; if the interceptor does not take it,
 * the URL is opened in an external browser. paramsPayResult maps the interceptor's result codes to
 * null or a PaymentException, page load errors become network errors, and coming back from the
 * external browser is reported as null. Every outcome goes through returnResult.
 */
package com.taptap.payment.alipaycn

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.alipay.sdk.app.H5PayCallback
import com.alipay.sdk.app.PayTask
import com.taptap.payment.protocol.R as BaseR
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.protocol.track.ITapPayTechTrack
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent

import kotlin.LazyThreadSafetyMode

import np.ULGuard

import h5pay.H5PayResult

class AlipayCNWebActivity : Activity() {

    private var webView: WebView? = null

    /**
     * Created on first use and only touched from the UI thread, so no synchronization is used; it
     * is bound to this activity.
     */
    private val payTask: PayTask by lazy(LazyThreadSafetyMode.NONE) {
        PayTask(this)
    }

    /**
     * Set once the URL has been handed to an external browser, so that onResume can treat the
     * return to this activity as the end of the flow.
     */
    private var isGotoWeb = false

    private val techTrack: ITapPayTechTrack? by ServiceManagerComponent.injectOrNull<ITapPayTechTrack>()

    /**
     * Returns whether PayTask takes over the URL; when it does, the outcome arrives later in
     * onPayResult with a result code. The network-error string is passed as errMsg, so it is what
     * gets tracked and what codes in the else branch of paramsPayResult use as their failure
     * message.
     */
    private fun getCanInterceptedPay(url: String): Boolean {
        return payTask.payInterceptorWithUrl(url, true, object : H5PayCallback {
            override fun onPayResult(result: H5PayResult?) {
                paramsPayResult(
                    result?.resultCode,
                    getString(BaseR.string.page_purchase_on_network_error),
                )
            }
        })
    }

    /**
     * isGotoWeb is set only after startActivity returns.
     */
    private fun loadUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        startActivity(intent)
        isGotoWeb = true
    }

    private fun paramsPayResult(
        type: String?,
        errMsg: String?
    ) {
        // Codes "9000", "6004" and "8000" give no error, which the payment side resolves as
        // success. "6001" maps to PAYMENT_CANCEL and "6002" to NETWORK_ERROR. Any other code, null
        // included, maps to PAYMENT_FAILED with errMsg as its message.
        val error = when (type) {
            "9000", "6004", "8000" -> {
                null
            }

            "6001" -> {
                techTrack?.setPaymentDurationEndType("alipay_cn_pay_cancel", errMsg ?: "")
                PaymentException(
                    ErrorCode.PAYMENT_CANCEL,
                    getString(BaseR.string.page_purchase_on_payment_canceled)
                )
            }

            "6002" -> {
                techTrack?.setPaymentDurationEndType("alipay_cn_pay_failed", errMsg ?: "")
                PaymentException(
                    ErrorCode.NETWORK_ERROR,
                    getString(BaseR.string.page_purchase_on_network_error)
                )
            }

            else -> {
                techTrack?.setPaymentDurationEndType("alipay_cn_pay_failed", errMsg ?: "")
                PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    errMsg ?: getString(BaseR.string.page_purchase_on_payment_failed)
                )
            }
        }
        returnResult(error)
    }

    private fun returnResult(throwable: Throwable?) {
        // When the callback is null the result is dropped, but the activity still finishes.
        alipayCNResultCallback?.onResult(throwable)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // When this check fails, the process exits before any payment UI is set up.
        if (!ULGuard.check(this)) {
            System.exit(0)
            finish()
            return
        }
        super.onCreate(savedInstanceState)
        // The transparent window and WebView backgrounds let the page appear over the caller
        // without an opaque frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.activity_alipay_web)
        val url = intent.getStringExtra(EXTRA_ALIPAY_PAY_URL)
        // A missing URL is reported as a payment failure at once, so the awaiting caller is not
        // left suspended.
        if (url.isNullOrEmpty()) {
            returnResult(
                PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    getString(BaseR.string.page_purchase_on_payment_failed)
                )
            )
            return
        }
        webView = findViewById(R.id.web_view)
        webView?.let { web ->
            web.setBackgroundColor(Color.TRANSPARENT)
            web.settings.apply {
                useWideViewPort = true
                loadWithOverviewMode = true
                javaScriptEnabled = true
            }
            web.loadUrl(url)
            web.webViewClient = object : WebViewClient() {
                // Legacy error callback; like the newer overload below, any load error ends the
                // flow with NETWORK_ERROR.
                override fun onReceivedError(
                    view: WebView?, errorCode: Int, description: String?, failingUrl: String?
                ) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    returnResult(
                        PaymentException(
                            ErrorCode.NETWORK_ERROR,
                            getString(BaseR.string.page_purchase_on_network_error)
                        )
                    )
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?, request: WebResourceRequest?
                ): Boolean {
                    // This uses the url read in onCreate. Returning true stops the WebView from
                    // loading the navigation itself, whether the interceptor took it or it was
                    // opened externally.
                    if (!getCanInterceptedPay(url)) {
                        loadUrl(url)
                    }
                    return true
                }

                override fun onReceivedError(
                    view: WebView?, request: WebResourceRequest?, error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)
                    returnResult(
                        PaymentException(
                            ErrorCode.NETWORK_ERROR,
                            getString(BaseR.string.page_purchase_on_network_error)
                        )
                    )
                }

                @Suppress("OverridingDeprecatedMember")
                @Deprecated("Deprecated in Java")
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    // The deprecated overload does the same with the navigated URL, using an empty
                    // string when that URL is null.
                    if (!getCanInterceptedPay(url ?: "")) {
                        loadUrl(url ?: "")
                    }
                    return true
                }

            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Any resume after loadUrl reports a null error, which AlipayCNPayment turns into a
        // successful Result.
        if (isGotoWeb) {
            returnResult(null)
        }
    }

    companion object {
        /**
         * Intent extra key that AlipayCNPayment uses to pass the H5 order URL.
         */
        const val EXTRA_ALIPAY_PAY_URL = "alipayurl"
    }
}
