/*
 * Runs a payment through a web-style page hosted in GenericActivity and waits for that page to
 * report back. register keeps the host activity in a weak reference. getTradeCreationParams
 * supplies device data and a return URL. preparePayment swaps in a fresh deferred, and
 * processPayment validates the provider params, starts the activity on the main thread, then
 * suspends until the result callback completes that deferred. The callback set in init feeds
 * asyncResult, which completes only once, so preparePayment has to run before each processPayment.
 */
package com.taptap.payment.core.payments

import android.app.Activity
import android.content.Intent
import com.taptap.payment.core.exception.GenericErrorConvert
import com.taptap.payment.core.initializer.TapPaymentCoreStarter
import com.taptap.payment.protocol.IPayment
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.ProcessPaymentParamsBean
import com.taptap.payment.protocol.bean.ProviderParamsBean
import com.taptap.payment.protocol.bean.ProviderParamsListBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.bean.TradeCreationParams
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.protocol.track.TapPaymentTechnologyTrack
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.utils.DeviceUtils
import com.taptap.sdk.servicemanager.annotation.Service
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
class GenericPayment : IPayment {
    init {
        // The generic result page reports its outcome through this callback
        setGenericResultCallback(object : GenericResultInternalCallback {
            override fun onResult(throwable: Throwable?) {
                // The callback reads the field when it is invoked, so it completes whichever
                // deferred preparePayment installed last. Calls after the first completion return
                // false and change nothing.
                asyncResult.complete(throwable)
            }
        })
    }

    /**
     * Holds the host activity weakly and is empty until register runs. checkParams fails with
     * "Generic context is null" once the activity is gone.
     */
    private var context: WeakReference<Activity> = WeakReference(null)

    /**
     * 因为generic页面是可以反复后退的，所以这里的asyncResult在第一次使用后需要重新赋值
     */
    internal var asyncResult = CompletableDeferred<Throwable?>()

    /**
     * Checks run in a fixed order: decode, error field, url, then activity. The first failing
     * check records a provider_error end type and returns a failure. A decode exception is logged
     * and treated like missing content. For example, params carrying both an error and a url yield
     * PAYMENT_FAILED with the explained error text, and the url is never checked.
     */
    private fun checkParams(processInfo: ProcessPaymentParamsBean): Result<ProviderParamsBean.Generic> {
        val generic: ProviderParamsBean.Generic? =
            processInfo.providerParams?.let {
                try {
                    TapJson.json.decodeFromJsonElement<ProviderParamsBean.Generic>(it)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                    null
                }
            }
        if (generic == null) {
            TapPaymentTechnologyTrack.PaymentDuration.endType(
                "provider_error",
                "ALIPAY CONTENT is null"
            )
            return Result.failure(
                PaymentException(
                    ErrorCode.PAYMENT_PARAMS_ERROR,
                    "Generic CONTENT is null, method: ${processInfo.paymentMethod}"
                )
            )
        } else if (null != generic.error) {
            TapPaymentTechnologyTrack.PaymentDuration.endType(
                "provider_error",
                generic.error ?: ""
            )
            return Result.failure(
                PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    GenericErrorConvert.explain(context.get(), generic.error ?: "unknown error")
                )
            )
        } else if (null == generic.url) {
            TapPaymentTechnologyTrack.PaymentDuration.endType(
                "provider_error",
                "Generic open_url is null"
            )
            return Result.failure(
                PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    "Generic open_url is null"
                )
            )
        } else if (null == context.get()) {
            TapPaymentTechnologyTrack.PaymentDuration.endType(
                "provider_error",
                "Generic context is null"
            )
            return Result.failure(
                PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    "Generic context is null"
                )
            )
        }
        return Result.success(generic)
    }

    /**
     * Encodes a flat JSON object of string values. Screen entries appear only while the activity
     * is reachable: index 0 of the size array is stored as height and index 1 as width.
     */
    private fun deviceData(): String {
        val result = HashMap<String, String>()
        result["osType"] = "ANDROID"
        result["deviceTokenId"] = TapPaymentCoreStarter.deviceID
        result["timeZone"] = TimeZone.getDefault().id
        result["deviceBrand"] = DeviceUtils.getDeviceBrand()
        result["deviceModel"] = DeviceUtils.getDeviceModel()
        if (null != context.get()) {
            result["screenHeight"] = DeviceUtils.getDeviceSize(context.get())[0].toString()
            result["screenWidth"] = DeviceUtils.getDeviceSize(context.get())[1].toString()
        }

        return Json.encodeToString(result)
    }

    override val provider: String get() {
        return PROVIDER
    }

    /**
     * Never returns null. The return URL embeds the app package name, so the result page can route
     * back to this app.
     */
    override suspend fun getTradeCreationParams(): TradeCreationParams? {
        return TradeCreationParams(
            deviceData(),
            RESULT_URL
        )
    }

    override fun preparePayment() {
        super.preparePayment()
        // 重置数据
        asyncResult.cancel()
        asyncResult = CompletableDeferred()
    }

    override suspend fun processPayment(
        transaction: TapTapTransaction,
        processInfo: ProcessPaymentParamsBean
    ): Result<TapTapTransaction?> {
        // The exception from checkParams is passed through unchanged. UNKNOWN is used only if a
        // failure somehow carries no exception.
        val checkResult = checkParams(processInfo)
        if (checkResult.isFailure) {
            return Result.failure(
                checkResult.exceptionOrNull() ?: PaymentException(
                    ErrorCode.UNKNOWN,
                    "Generic checkResult failed"
                )
            )
        }
        val generic = checkResult.getOrThrow()
        // The intent is built and started on the main thread. Extras are added only while the
        // activity is still reachable.
        withContext(Dispatchers.Main) {
            val content = Intent(context.get(), GenericActivity::class.java)
            context.get()?.let {
                content.putExtra(ARG_URL_KEY, generic.url)
                // The transaction id travels under the "order" key.
                content.putExtra(ARG_TRANSACTION_KEY, transaction.transactionId)
                content.putExtra(ARG_METHOD_KEY, processInfo.paymentMethod)
                content.putExtra(
                    ARG_NEED_AUTH_CODE_KEY,
                    processInfo.paymentMethodType == PaymentMethodBean.Type.AUTO_DEBIT_ADD
                )
                // Falls back to the field name "authCode" when the provider gives none.
                content.putExtra(ARG_GENERIC_AUTH_KEY_STRING, generic.authCodeField ?: "authCode")

                it.startActivity(content)
            }
        }
        // A null completion means success and returns the same transaction. A non-null throwable
        // is rethrown, then mapped: a PaymentException is kept, a CancellationException becomes
        // PAYMENT_CANCEL, and anything else becomes PAYMENT_FAILED with its message or an empty
        // string.
        return withContext(Dispatchers.IO) {
            try {
                asyncResult.await()?.run {
                    throw this
                }

                Result.success(transaction)
            } catch (throwable: Throwable) {
                Result.failure(
                    if (throwable is PaymentException) {
                        throwable
                    } else if (throwable is CancellationException) {
                        PaymentException(
                            ErrorCode.PAYMENT_CANCEL,
                            "GenericPayment CancellationException"
                        )
                    } else {
                        PaymentException(ErrorCode.PAYMENT_FAILED, throwable.message ?: "")
                    }
                )
            }
        }
    }

    override fun setParams(params: ProviderParamsListBean.ProviderParamsBean.Params) {
        super.setParams(params)
    }

    /**
     * Replaces the stored activity. It must be called before processPayment, because both
     * checkParams and the intent launch need it.
     */
    override fun register(activity: Activity) {
        context = WeakReference(activity)
    }

    companion object {
        const val TAG = "GenericPayment"
        const val PROVIDER = "generic"
        const val ARG_URL_KEY = "url"
        const val ARG_TRANSACTION_KEY = "order"
        const val ARG_METHOD_KEY = "method"
        const val ARG_ERROR_KEY = "error"
        const val ARG_NEED_AUTH_CODE_KEY = "needAuthCode"
        const val ARG_GENERIC_AUTH_KEY_STRING = "genericAuthKey"
        /**
         * Evaluated once, when the companion object initialises. The package name is read at that
         * moment, and the same string is handed to trade creation as the return address.
         */
        val RESULT_URL = "com.taptap.payment://${TapPaymentCoreStarter.packageName}/generic/result"
    }
}
