/*
 * Runs an Alipay CN payment by launching either the native app-pay activity or the web pay
 * activity, then suspending until that activity reports back. processPayment decodes the provider
 * params, checks the registered activity, builds an intent for the payment method, starts it on
 * the main thread and then awaits asyncResult. The result arrives through alipayCNResultCallback,
 * which init points at asyncResult; a null throwable becomes success with the original
 * transaction, and any other value becomes a failure. register must be called before
 * processPayment, and preparePayment should run before each payment so the await sees a fresh
 * deferred rather than one completed earlier.
 */
package com.taptap.payment.alipaycn

import android.app.Activity
import android.content.Intent

import com.taptap.payment.protocol.IPayment
import com.taptap.payment.protocol.bean.ProcessPaymentParamsBean
import com.taptap.payment.protocol.bean.ProviderParamsBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.bean.TradeCreationParams
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.protocol.track.ITapPayTechTrack
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.servicemanager.annotation.Service
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent

import java.lang.ref.WeakReference

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.decodeFromJsonElement

import payenv.PayEnvironment

@Service
class AlipayCNPayment : IPayment {
    override val provider: String = PROVIDER

    // Completed through the internal result callback once the pay activity reports back
    private var asyncResult: CompletableDeferred<Throwable?> = CompletableDeferred()

    /**
     * Held weakly so this service does not keep an activity alive; processPayment fails with
     * "activity is null" if register was never called or the activity has been collected.
     */
    private var activityRef: WeakReference<Activity> = WeakReference(null)

    /**
     * Optional tracker; every call on it uses ?. so payments still run when no tracker service is
     * injected.
     */
    private val techTrack: ITapPayTechTrack? by ServiceManagerComponent.injectOrNull<ITapPayTechTrack>()

    init {
        // The callback reads asyncResult when it is called, so after preparePayment swaps in a new
        // deferred, results complete the new one; complete on an already completed deferred is
        // ignored, so a second report does not change the first result.
        alipayCNResultCallback = object : AlipayCNResultInternalCallback {
            override fun onResult(result: Throwable?) {
                asyncResult.complete(result)
            }

        }
        // In an RND build the Alipay environment is switched to sandbox once, when this service is
        // created.
        if (TapTapKit.isRND()) {
            PayEnvironment.setEnv(PayEnvironment.Mode.SANDBOX)
        }
    }

    override suspend fun getTradeCreationParams(): TradeCreationParams {
        return TradeCreationParams(null, null)
    }

    override fun preparePayment() {
        super.preparePayment()
        // Cancelling the old deferred makes any coroutine still awaiting it throw
        // CancellationException instead of waiting forever; the new instance is the one the next
        // callback completes.
        asyncResult.cancel()
        asyncResult = CompletableDeferred()
    }

    override suspend fun processPayment(
        transaction: TapTapTransaction, processInfo: ProcessPaymentParamsBean
    ): Result<TapTapTransaction> {

        // Decoding errors are logged and treated like missing params, so both end in the single
        // orderInfo-is-null failure below.
        val providerParams = processInfo.providerParams?.let {
            try {
                TapJson.json.decodeFromJsonElement<ProviderParamsBean.AlipayCN>(it)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
        }

        if (providerParams == null) {
            techTrack?.setPaymentDurationEndType("alipay_cn_order_info_is_null", "orderInfo is null")
            return Result.failure(
                PaymentException(
                    ErrorCode.PAYMENT_FAILED, "orderInfo is null"
                )
            )
        }
        val act = activityRef.get()
        if (act == null) {
            techTrack?.setPaymentDurationEndType("alipay_cn_pay_provider_error", "activity is null")
            return Result.failure(
                PaymentException(
                    ErrorCode.PAYMENT_FAILED, "activity is null"
                )
            )
        }
        // Each branch either yields the intent to launch or returns early; e.g. paymentMethod
        // "alipay_cn_wap" with an empty orderUrl returns a failed Result without starting
        // anything.
        val intent = when (processInfo.paymentMethod) {
            APP_PAY_METHOD -> {
                val orderInfoStr = providerParams.orderStr
                if (orderInfoStr.isNullOrEmpty()) {
                    techTrack?.setPaymentDurationEndType(
                        "alipay_cn_pay_provider_error",
                        "orderInfoStr is null"
                    )
                    return Result.failure(
                        PaymentException(
                            ErrorCode.PAYMENT_FAILED, "app orderInfoStr is null"
                        )
                    )
                }
                Intent(
                    act,
                    AlipayCNNativeActivity::class.java,
                ).apply {
                    putExtra("order_app_pay_order_info", orderInfoStr)
                }


            }

            H5_PAY_METHOD -> {
                val orderUrl = providerParams.orderUrl
                if (orderUrl.isNullOrEmpty()) {
                    techTrack?.setPaymentDurationEndType(
                        "alipay_cn_pay_provider_error", "orderUrl is null"
                    )
                    return Result.failure(
                        PaymentException(
                            ErrorCode.PAYMENT_FAILED, "h5 orderUrl is null"
                        )
                    )
                }
                Intent(
                    act,
                    AlipayCNWebActivity::class.java,
                ).apply {
                    putExtra(AlipayCNWebActivity.EXTRA_ALIPAY_PAY_URL, orderUrl)
                }

            }

            else -> {
                techTrack?.setPaymentDurationEndType(
                    "alipay_cn_pay_provider_error", "unknown payment method"
                )
                return Result.failure(
                    PaymentException(
                        ErrorCode.PAYMENT_FAILED, "unknown payment method"
                    )
                )
            }
        }
        // startActivity is run on the main thread because this suspend function may be called from
        // another dispatcher.
        withContext(Dispatchers.Main) {
            act.startActivity(intent)
        }
        // Suspends until the launched activity calls back; e.g. a null throwable gives
        // Result.success(transaction), while a PaymentException gives Result.failure wrapping it.
        return asyncResult.await()?.let {
            Result.failure(it)
        } ?: Result.success(transaction)
    }

    override fun register(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    companion object {
        const val PROVIDER = "alipay_cn"

        const val APP_PAY_METHOD = "alipay_cn_app"
        const val H5_PAY_METHOD = "alipay_cn_wap"
    }
}
