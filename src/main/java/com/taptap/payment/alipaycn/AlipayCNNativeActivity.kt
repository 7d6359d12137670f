/*
 * Runs a native Alipay payment for an order string taken from the launching intent, reports the
 * outcome through alipayCNResultCallback, then finishes. onCreate reads the order string and calls
 * pay, which runs payV2 on the IO dispatcher from a main-thread scope and maps the returned
 * resultStatus and memo to a PaymentException or null. A lifecycle callback covers a return to the
 * app with no result: after 1.5 seconds it reports null unless pay has already cleared
 * shouldExecuteForeground. Tech-track timing marks are set before and after the payV2 call.
 */
package com.taptap.payment.alipaycn

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.alipay.sdk.app.PayTask
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.protocol.track.ITapPayTechTrack
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleCallbacks
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.utils.localize.TapLocalizeUtil
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import np.ULGuard
import com.taptap.payment.protocol.R as PaymentBaseR

class AlipayCNNativeActivity : Activity() {

    private val techTrack: ITapPayTechTrack? by ServiceManagerComponent.inject<ITapPayTechTrack>()
    /**
     * Starts true; both branches of pay clear it before reporting, so a foreground wait that
     * checks it afterwards reports nothing.
     */
    private val shouldExecuteForeground = AtomicBoolean(true)
    /**
     * Runs only the foreground wait; onDestroy cancels it, so a pending wait ends with the
     * activity.
     */
    private val callbackScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val payScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private var orderInfoStr = ""

    private val lifecycleCallbacks = object : TapActivityLifecycleCallbacks {
        override fun onForeground(context: Context) {
            super.onForeground(context)
            // Back in the foreground without a pay result: finish as no error after a short wait
            callbackScope.launch {
                delay(1500)
                if (shouldExecuteForeground.get()) {
                    returnResult(null)
                }
            }
        }
    }

    /**
     * Codes "6004", "8000" and "9000" give null, the same as success. Any other code, including
     * null, becomes PAYMENT_FAILED, with memo as the message when it is present.
     */
    private fun paramsPayResult(code: String?, msg: String?) {
        TapLogger.logd(TAG, "alipaycn result code: $code, msg:$msg")
        val ex = when (code) {
            // 支付取消
            "6001" -> {
                techTrack?.setPaymentDurationEndType("alipay_cn_pay_cancel", msg ?: "")
                PaymentException(
                    ErrorCode.PAYMENT_CANCEL,
                    getString(PaymentBaseR.string.page_purchase_on_payment_canceled)
                )
            }

            // 网络异常
            "6002" -> {
                techTrack?.setPaymentDurationEndType("alipay_cn_pay_failed", msg ?: "")
                PaymentException(
                    ErrorCode.NETWORK_ERROR,
                    getString(PaymentBaseR.string.page_purchase_on_network_error)
                )
            }

            "6004" -> {
                null
            }

            "8000" -> {
                null
            }

            // 支付成功
            "9000" -> {
                null
            }

            // 其他
            else -> {
                techTrack?.setPaymentDurationEndType("alipay_cn_pay_failed", msg ?: "")
                PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    msg ?: getString(PaymentBaseR.string.page_purchase_on_payment_failed)
                )
            }
        }
        returnResult(ex)
    }

    /**
     * The PayTask is built on the main thread, but the blocking payV2 call runs on IO. runCatching
     * turns any thrown exception into a PAYMENT_FAILED result with the end type
     * alipay_cn_pay_throw_error.
     */
    private fun pay() {
        val alipay = PayTask(this@AlipayCNNativeActivity)
        techTrack?.setPaymentDurationOpenUrlTime()
        payScope.launch {
            kotlin.runCatching {
                withContext(Dispatchers.IO) {
                    // 支付宝支付
                    alipay.payV2(orderInfoStr, true)
                }
            }.onSuccess {
                shouldExecuteForeground.set(false)
                techTrack?.setPaymentDurationReturnUrlTime()
                // Example: a result map with resultStatus "6001" yields a PAYMENT_CANCEL exception
                // with the localized cancel text.
                paramsPayResult(it["resultStatus"], it["memo"])
            }.onFailure {
                shouldExecuteForeground.set(false)
                techTrack?.setPaymentDurationReturnUrlTime()
                techTrack?.setPaymentDurationEndType(
                    "alipay_cn_pay_throw_error", it.message ?: ""
                )
                returnResult(
                    PaymentException(
                        ErrorCode.PAYMENT_FAILED,
                        it.message ?: getString(PaymentBaseR.string.page_purchase_on_payment_failed)
                    )
                )
            }

        }
    }

    /**
     * Null means no error. This runs on the main scope after payV2, but on the IO scope when it
     * comes from the foreground wait.
     */
    private fun returnResult(throwable: Throwable?) {
        alipayCNResultCallback?.onResult(throwable)
        finish()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(TapLocalizeUtil.wrapperContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // If ULGuard.check fails, the process exits before super.onCreate runs.
        if (!ULGuard.check(this)) {
            System.exit(0)
            finish()
            return
        }
        super.onCreate(savedInstanceState)
        // Registered before pay, so a return to the foreground during the Alipay flow is seen.
        TapActivityLifecycleTracker.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        // A missing extra becomes an empty string, which is still passed to payV2.
        orderInfoStr = intent.getStringExtra(EXTRA_APP_PAY_ORDER_INFO).orEmpty()
        pay()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops foreground events from reaching this finished activity.
        TapActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        callbackScope.cancel()
    }

    companion object {
        private const val TAG = "AlipayCNNativeActivityLog"
        const val EXTRA_APP_PAY_ORDER_INFO = "order_app_pay_order_info"
    }

}
