/*
 * Implements the WeChat Pay provider. It supplies device data and a result deep link for trade
 * creation, then sends each payment down an app flow or an H5 flow according to the payment
 * method. Each flow decodes the provider params, validates them, starts a dedicated activity on
 * the main thread and suspends on IO until the shared asyncResult deferred is completed by the
 * callback registered in init. Call register first so an Activity is available, and call
 * preparePayment before each payment so that a fresh deferred replaces the previous one.
 */
package com.taptap.payment.wechat

import android.app.Activity
import android.content.Intent
import com.taptap.payment.protocol.IPayment
import com.taptap.payment.protocol.ITapSDKManager
import com.taptap.payment.protocol.bean.ProcessPaymentParamsBean
import com.taptap.payment.protocol.bean.ProviderParamsBean
import com.taptap.payment.protocol.bean.ProviderParamsListBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.bean.TradeCreationParams
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.protocol.track.ITapPayTechTrack
import com.taptap.sdk.kit.internal.utils.DeviceUtils
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.servicemanager.annotation.Service
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import java.lang.ref.WeakReference
import java.util.TimeZone
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement

@Service
internal class WechatPayment : IPayment {
    companion object {
        const val TAG = "WechatPayment"
        const val PROVIDER = "wechat_pay"
        /**
         * The keys below are used as intent extra names when the pay activities are started.
         */
        internal const val ARG_ERROR_KEY = "error"
        internal const val ARG_TRANSACTION_KEY = "transaction"

        internal const val ARG_METHOD_KEY = "method"

        internal const val ARG_PAY_URL_KEY = "url"

        /**
         * These are the paymentMethod values that processPayment compares against to choose a
         * flow.
         */
        internal const val WECHAT_PAY_APP = "wechat_pay_app"
        internal const val WECHAT_PAY_H5 = "wechat_pay_h5"

        internal const val WECHAT_APP_ID = "wechat_app_id"
        internal const val WECHAT_PARTNER_ID = "wechat_partner_id"
        internal const val WECHAT_PREPAY_ID = "wechat_prepay_id"
        internal const val WECHAT_NONCE_STR = "wechat_nonce_str"
        internal const val WECHAT_TIMESTAMP = "wechat_timestamp"
        internal const val WECHAT_PACKAGE = "wechat_package"
        internal const val WECHAT_SIGN = "wechat_sign"

        /**
         * This end type is reported to tech tracking on every failure that the flows detect before
         * the activity is launched.
         */
        const val PROVIDER_ERROR_END_TYPE = "provider_error"

        /**
         * The package name comes from the injected manager; if the manager is null, string
         * templating puts the literal text "null" in the host segment.
         */
        fun createResultUrl() =
            "com.taptap.payment://${tapSDKManager?.packageName}/wechat_pay/result"

        private val tapSDKManager: ITapSDKManager? by ServiceManagerComponent.inject<ITapSDKManager>()
    }

    override val provider: String
        get() = PROVIDER

    /**
     * The Activity is held weakly and starts empty, so both flows fail with "context is null"
     * until register supplies one.
     */
    private var context = WeakReference<Activity>(null)

    /**
     * Builds a flat string map and encodes it as a JSON object string. The device token falls back
     * to an empty string. The screen entries are added only while the Activity is still reachable,
     * with index 0 of getDeviceSize used as the height and index 1 as the width.
     */
    private fun deviceData() = Json.encodeToString(HashMap<String, String>().apply {
        put("osType", "ANDROID")
        put("deviceTokenId", tapSDKManager?.getDeviceID() ?: "")
        put("timeZone", TimeZone.getDefault().id)
        put("deviceBrand", DeviceUtils.getDeviceBrand())
        put("deviceModel", DeviceUtils.getDeviceModel())
        context.get()?.let {
            put("screenHeight", DeviceUtils.getDeviceSize(it)[0].toString())
            put("screenWidth", DeviceUtils.getDeviceSize(it)[1].toString())
        }
    })


    /**
     * Tracking is optional here, so every use goes through a safe call.
     */
    private val techTrack: ITapPayTechTrack? by ServiceManagerComponent.injectOrNull<ITapPayTechTrack>()

    /**
     * The callback reads asyncResult each time it fires, so it completes whichever deferred is
     * current then: a null result means success and a Throwable means failure.
     */
    init {
        setWechatResultCallback(object :
            WechatResultInternalCallback {
            override fun onResult(result: Throwable?) {
                // complete returns false for a deferred that is already completed or cancelled, so
                // a second result for the same payment is dropped.
                asyncResult.complete(result)
            }
        })
    }

    override suspend fun getTradeCreationParams(): TradeCreationParams {
        return TradeCreationParams(deviceData(), createResultUrl())
    }

    override fun register(activity: Activity) {
        this.context = WeakReference(activity)
    }

    private suspend fun processAppPayment(
        transaction: TapTapTransaction,
        processInfo: ProcessPaymentParamsBean
    ): Result<TapTapTransaction> {
        // A missing providerParams and a decode failure both end up as null, and the null case
        // below reports PAYMENT_PARAMS_ERROR.
        val content = try {
            processInfo.providerParams?.let {
                TapJson.json.decodeFromJsonElement<ProviderParamsBean.WechatApp?>(it)
            }
        } catch (e: Exception) {
            TapLogger.loge("TapJson", null, e)
            null
        }
        // Checks run in this order: missing content gives PAYMENT_PARAMS_ERROR, then a provider
        // error or incomplete data gives PAYMENT_FAILED, then a missing Activity gives
        // PAYMENT_FAILED.
        return content.run {
            if (this == null) {
                techTrack?.setPaymentDurationEndType(PROVIDER_ERROR_END_TYPE, "WECHAT CONTENT is null")
                Result.failure(PaymentException(ErrorCode.PAYMENT_PARAMS_ERROR, "WECHAT CONTENT is null"))
            } else if (this.error != null || !this.dataAvailable()) {
                techTrack?.setPaymentDurationEndType(PROVIDER_ERROR_END_TYPE, this.error ?: "WechatApp data not available")
                Result.failure(
                    PaymentException(
                        ErrorCode.PAYMENT_FAILED,
                        this.error ?: "WechatApp data not available"
                    )
                )
            } else if (context.get() == null) {
                techTrack?.setPaymentDurationEndType(PROVIDER_ERROR_END_TYPE, "WECHAT context is null")
                Result.failure(PaymentException(ErrorCode.PAYMENT_FAILED, "WECHAT context is null"))
            } else {
                // startActivity runs on the main dispatcher, and the Activity is read again
                // because the weak reference can be cleared after the check above.
                withContext(Dispatchers.Main) {
                    val payIntent = Intent(context.get(), WechatPayActivity::class.java)
                    context.get()?.apply {
                        startActivity(payIntent.also {
                            // The transaction id, the method and the seven WeChat signing fields
                            // from the decoded params are passed as extras.
                            it.putExtra(ARG_TRANSACTION_KEY, transaction.transactionId)
                            it.putExtra(ARG_METHOD_KEY, processInfo.paymentMethod)

                            it.putExtra(WECHAT_APP_ID, appId)
                            it.putExtra(WECHAT_PARTNER_ID, partnerId)
                            it.putExtra(WECHAT_PREPAY_ID, prepayId)
                            it.putExtra(WECHAT_NONCE_STR, nonceStr)
                            it.putExtra(WECHAT_TIMESTAMP, timestamp)
                            it.putExtra(WECHAT_PACKAGE, packageValue)
                            it.putExtra(WECHAT_SIGN, sign)
                        })
                    }
                }

                // Suspends until the callback completes the deferred; a non-null Throwable is
                // rethrown so that the catch below maps it.
                withContext(Dispatchers.IO) {
                    try {
                        asyncResult.await()?.let {
                            throw it
                        }
                        Result.success(transaction)
                    } catch (throwable: Throwable) {
                        // An existing PaymentException is kept as it is. Cancelling the deferred
                        // (for example through preparePayment) makes await throw
                        // CancellationException, which becomes PAYMENT_CANCEL. Anything else
                        // becomes PAYMENT_FAILED with the message, or an empty string if there is
                        // none.
                        Result.failure(
                            when (throwable) {
                                is PaymentException -> throwable
                                is CancellationException -> PaymentException(
                                    ErrorCode.PAYMENT_CANCEL,
                                    "WechatPayment CancellationException"
                                )
                                else -> PaymentException(ErrorCode.PAYMENT_FAILED, throwable.message ?: "")
                            }
                        )
                    }
                }
            }
        }
    }

    private suspend fun processH5Payment(
        transaction: TapTapTransaction,
        processInfo: ProcessPaymentParamsBean
    ): Result<TapTapTransaction> {
        val content = try {
            processInfo.providerParams?.let {
                // The same decode fallback as the app flow applies here, but with the H5 param
                // shape.
                TapJson.json.decodeFromJsonElement<ProviderParamsBean.WechatH5?>(it)
            }
        } catch (e: Exception) {
            TapLogger.loge("TapJson", null, e)
            null
        }
        // Unlike the app flow, a provider error is tracked with its own text but returned with the
        // message "unknown", and a null normalUrl is reported as PAYMENT_PARAMS_ERROR.
        return content.run {
            if (this == null) {
                techTrack?.setPaymentDurationEndType(PROVIDER_ERROR_END_TYPE, "WECHAT CONTENT is null")
                Result.failure(PaymentException(ErrorCode.PAYMENT_PARAMS_ERROR, "WECHAT CONTENT is null"))
            } else if (this.error != null) {
                techTrack?.setPaymentDurationEndType(PROVIDER_ERROR_END_TYPE, this.error ?: "")
                Result.failure(PaymentException(ErrorCode.PAYMENT_FAILED, "unknown"))
            } else if (context.get() == null) {
                techTrack?.setPaymentDurationEndType(PROVIDER_ERROR_END_TYPE, "WECHAT context is null")
                Result.failure(PaymentException(ErrorCode.PAYMENT_FAILED, "WECHAT context is null"))
            } else if (normalUrl == null) {
                techTrack?.setPaymentDurationEndType(PROVIDER_ERROR_END_TYPE, "WECHAT H5 url is null")
                Result.failure(PaymentException(ErrorCode.PAYMENT_PARAMS_ERROR, "WECHAT H5 url is null"))
            } else {
                // The only extra the H5 activity receives is the payment URL.
                withContext(Dispatchers.Main) {
                    val payIntent = Intent(context.get(), WechatH5PayActivity::class.java)
                    context.get()?.apply {
                        startActivity(payIntent.also {
                            it.putExtra(ARG_PAY_URL_KEY, normalUrl)
                        })
                    }
                }

                // Waits on the same shared deferred and maps the outcome exactly as the app flow
                // does.
                withContext(Dispatchers.IO) {
                    try {
                        asyncResult.await()?.let {
                            throw it
                        }
                        Result.success(transaction)
                    } catch (throwable: Throwable) {
                        Result.failure(
                            when (throwable) {
                                is PaymentException -> throwable
                                is CancellationException -> PaymentException(
                                    ErrorCode.PAYMENT_CANCEL,
                                    "WechatPayment CancellationException"
                                )
                                else -> PaymentException(ErrorCode.PAYMENT_FAILED, throwable.message ?: "")
                            })
                    }
                }
            }
        }
    }

    /**
     * Both flows share this one deferred, so only one payment can be waiting on it at a time.
     */
    internal var asyncResult: CompletableDeferred<Throwable?> = CompletableDeferred() // 异步结果
    override fun preparePayment() {
        super.preparePayment()
        // Cancelling first means any coroutine still awaiting the old deferred resumes with
        // PAYMENT_CANCEL instead of hanging.
        asyncResult.cancel()
        asyncResult = CompletableDeferred()
    }


    /**
     * Any paymentMethod other than the two WeChat values is rejected as PAYMENT_PARAMS_ERROR
     * without launching anything.
     */
    override suspend fun processPayment(
        transaction: TapTapTransaction,
        processInfo: ProcessPaymentParamsBean
    ): Result<TapTapTransaction> {
        if (processInfo.paymentMethod == WECHAT_PAY_APP) {
            return processAppPayment(transaction, processInfo)
        }
        if (processInfo.paymentMethod == WECHAT_PAY_H5) {
            return processH5Payment(transaction, processInfo)
        }
        return Result.failure(
            PaymentException(
                ErrorCode.PAYMENT_PARAMS_ERROR,
                "unknown payment method"
            )
        )
    }

    /**
     * Only delegates to the interface default, so this provider keeps no state of its own from
     * these params.
     */
    override fun setParams(params: ProviderParamsListBean.ProviderParamsBean.Params) {
        super.setParams(params)
    }
}
