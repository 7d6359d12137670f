/*
 * Routes a payment method name to a registered IPayment provider and drives a payment through
 * server and provider. Each public pay overload first gets a transaction, either by creating a
 * trade or by querying an existing one. It then hands off to the private pay, which runs the
 * provider's payment flow and confirms the result with the server. Method-to-provider routing
 * starts from built-in defaults, is replaced by the cached copy in init, and is replaced again
 * when a background config fetch succeeds. Listener callbacks are launched on MainScope, so they
 * run apart from the Result that pay returns.
 */
package com.taptap.payment.core.payments

import android.app.Activity
import android.content.Context
import com.taptap.payment.core.api.TapTapPaymentListener
import com.taptap.payment.core.api.bean.TapTapPayInfoBean
import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.core.initializer.TapPaymentCoreStarter
import com.taptap.payment.core.net.bean.CreateTradeRequestBean
import com.taptap.payment.core.net.bean.PaymentConfigBean
import com.taptap.payment.core.net.impl.PaymentNetProxy
import com.taptap.payment.core.utils.SharedPreferencesHelper
import com.taptap.payment.core.utils.getPaymentScope
import com.taptap.payment.protocol.IPayment
import com.taptap.payment.protocol.bean.PaymentBusinessType
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.ProcessPaymentParamsBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.protocol.track.TapPaymentTechnologyTrack
import com.taptap.payment.protocol.utils.report
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.exception.TapSdkNotInitializedException
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.servicemanager.ServiceManager
import java.lang.ref.WeakReference
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement

object PaymentManager {
    const val TAG = "PaymentManager"
    const val METHOD_TO_PROVIDER_KEY = "methodToProviderKey"

    /**
     * Keyed by each provider's own provider name, so registering a second provider with the same
     * name replaces the first.
     */
    private val paymentProviders = mutableMapOf<String, IPayment>()
    /**
     * Appended on every registration without checking, so a name registered twice appears twice
     * here even though the map above keeps one entry.
     */
    private val providerNameList = mutableListOf<String>()

    // 支付方式到供应商的映射
    private var methodToProviderMap: Map<String, PaymentConfigBean.ProviderInfo>? =
        getDefaultMethodMap()

    /**
     * Held weakly so the singleton does not keep a Context alive; getPaymentConfig writes the
     * cache only if the Context is still reachable.
     */
    private var context: WeakReference<Context?> = WeakReference(null)

    /**
     * Runs when the object is first loaded, so GenericPayment is present before init adds
     * providers; a later provider with the same provider name overwrites it.
     */
    init {
        registerPayment(GenericPayment())
    }

    /**
     * The cached map is read first; the config fetch, started asynchronously after it, then
     * replaces it.
     */
    fun init(context: Context) {
        // Providers discovered through ServiceManager go through the same registration, so each
        // one replaces any earlier entry with its name.
        ServiceManager.getServices(IPayment::class.java).forEach {
            registerPayment(it)
        }
        this.context = WeakReference(context)

        // The cached JSON comes from an earlier successful getPaymentConfig; when nothing is
        // stored, run is skipped, map is null and the defaults are used.
        val map = SharedPreferencesHelper.getString(
            context,
            METHOD_TO_PROVIDER_KEY,
            null
        )?.run {
            return@run TapJson.decodeFromString<Map<String, PaymentConfigBean.ProviderInfo>?>(
                this
            )
        }

        methodToProviderMap = map ?: getDefaultMethodMap()
        // The fetch runs on an IO coroutine, so a pay started right after init can still route
        // with the cached or default map.
        getPaymentConfig()
    }

    private suspend fun pay(
        transaction: TapTapTransaction,
        providerParams: JsonElement?,
        payInfo: TapTapPayInfoBean,
        listener: TapTapPaymentListener
    ): Result<TapTapTransaction> {
        // Refuses to pay before the core starter is initialised; the error is reported and logged,
        // but the listener is not notified on this path.
        if (!TapPaymentCoreStarter.hasInit()) {
            TapSdkNotInitializedException("TapPaymentCoreStarter not init").apply {
                // 上报埋点
                report(this)
                TapLogger.loge(TAG, "TapPaymentCoreStarter not init", this)
            }
            return Result.failure(
                PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    "TapPaymentCoreStarter not init"
                )
            )
        }
        // Every registered provider gets the Activity, not only the one chosen for this method.
        registerActivity(payInfo.activity)
        // The lookup is repeated with payInfo.method. In the query overload this is the server's
        // method, so it can resolve to a different provider from the caller's. A missing provider
        // has already been reported to the listener inside findProvider.
        val provider = findProvider(payInfo.method, listener)

        if (provider == null) {
            return Result.failure(
                PaymentException(
                    ErrorCode.NOT_SUPPORT_PAYMENT,
                    "Unsupported method: ${payInfo.method}"
                )
            )
        }
        provider.preparePayment()

        return kotlin.runCatching {
            // A transaction that is already SUCCESS, for example one returned by a query, skips
            // the provider entirely and goes straight to server confirmation.
            if (transaction.status != TapTapTransaction.TransactionState.SUCCESS) {
                MainScope().launch {
                    listener.onProcess(transaction)
                }

                val processPaymentParamsBean = ProcessPaymentParamsBean(
                    payInfo.method,
                    payInfo.methodType,
                    payInfo.methodParams,
                    providerParams
                )
                // 开始走第三方付款流程
                provider.processPayment(transaction, processPaymentParamsBean)
                    .onFailure {
                        // A non-PaymentException failure is wrapped as PAYMENT_FAILED for the
                        // listener, while the returned Result keeps the original throwable.
                        val throwable = it as? PaymentException
                            ?: PaymentException(
                                ErrorCode.PAYMENT_FAILED,
                                "Process Payment Failed $it"
                            )

                        transactionFailed(listener, transaction, "Process Payment Failed", throwable)
                        // onFailure and runCatching are inline, so this return leaves pay directly
                        // and confirmation is never attempted.
                        return Result.failure(it)
                    }
            }

            TapPaymentTechnologyTrack.PaymentDuration.confirmPurchaseRequestTime()

            // 开始校验支付
            val confirmPaidResult = PaymentNetProxy.confirmPaid(
                null,
                transaction.transactionId,
                payInfo.referenceOrderId
            ).onFailure {
                val throwable =
                    PaymentException(
                        ErrorCode.PAYMENT_FAILED,
                        "Confirm Transaction Failed $it"
                    )

                transactionFailed(listener, transaction, "Confirm Transaction Failed", throwable)
                return Result.failure(it)
            }

            // A failed or empty confirmation result maps to UNKNOWN and falls to the else branch.
            // Only a SUCCESS status reaches the success path.
            return when (confirmPaidResult.getOrNull()?.status
                ?: TapTapTransaction.TransactionState.UNKNOWN) {
                TapTapTransaction.TransactionState.SUCCESS -> {
                    TapPaymentTechnologyTrack.PaymentDuration.succeed()
                    // Cannot fail here, because a non-null SUCCESS status implies the confirmation
                    // result is present.
                    val tran = checkNotNull(confirmPaidResult.getOrNull())
                    MainScope().launch {
                        listener.onSuccess(tran)
                    }
                    Result.success(tran)
                }
                // PROCESSING counts as failure: the trade exists but is not paid yet, and the
                // listener gets the server's transaction.
                TapTapTransaction.TransactionState.PROCESSING -> {
                    val code = ErrorCode.PAYMENT_FAILED
                    val errMsg = "Trade is not paid"
                    transactionFailed(
                        listener,
                        confirmPaidResult.getOrNull(),
                        errMsg,
                        PaymentException(code, errMsg)
                    )
                    Result.failure(PaymentException(code, errMsg))
                }
                else -> {
                    val code = ErrorCode.PAYMENT_FAILED
                    val errMsg = "Confirm Transaction status error" +
                            ", status:${confirmPaidResult.getOrNull()?.status?.code}"
                    transactionFailed(
                        listener,
                        confirmPaidResult.getOrNull(),
                        "Confirm Transaction status error",
                        PaymentException(code, errMsg)
                    )
                    Result.failure(PaymentException(code, errMsg))
                }
            }
        }.getOrElse {
            transactionFailed(
                listener,
                null,
                "Payment Failed",
                PaymentException(ErrorCode.PAYMENT_FAILED, "Payment Failed $it")
            )
            return Result.failure(it)
        }
    }

    /**
     * Gives every provider the current Activity before any of them is used for this payment.
     */
    private fun registerActivity(activity: Activity) {
        paymentProviders.values.forEach {
            it.register(activity)
        }
    }

    /**
     * Shared failure path. It logs, records the error in the duration track, then posts onFailure
     * to the main thread. The transaction may be null when the failure happens before one exists.
     */
    private fun transactionFailed(
        listener: TapTapPaymentListener,
        transaction: TapTapTransaction?,
        errorMsg: String,
        e: PaymentException,
    ) {
        TapLogger.loge(
            TAG,
            "${errorMsg}transaction = ${transaction?.transactionId}",
            e
        )
        TapPaymentTechnologyTrack.PaymentDuration.error(
            "$errorMsg transactionId ${transaction?.transactionId}",
            e
        )
        MainScope().launch {
            listener.onFailure(transaction, e)
        }
    }

    /**
     * Lowercases with Locale.ROOT and falls back to "generic" when the map is null, the method is
     * unknown or the entry is generic. For example, "PayPal" becomes "paypal" and routes to
     * "braintree". "UPI" matches an entry with isGeneric true, so it routes to "generic". "foo"
     * has no entry and also routes to "generic".
     */
    private fun findProvider(
        method: String,
        listener: TapTapPaymentListener
    ): IPayment? {
        // 从方法映射中获取具体的供应商
        val providerKey =
            methodToProviderMap?.get(method.lowercase(Locale.ROOT))?.run {
                if (isGeneric) {
                    "generic"
                } else {
                    provider
                }
            } ?: "generic"
        // null only when no provider is registered under the resolved key; the listener is
        // notified before null is returned.
        val provider = paymentProviders[providerKey]
        return if (provider == null) {
            transactionFailed(
                listener,
                null,
                "Unsupported method: $method",
                PaymentException(
                    ErrorCode.NOT_SUPPORT_PAYMENT,
                    "Unsupported method: $method"
                )
            )
            null
        } else {
            provider
        }
    }

    /**
     * On success, replaces the in-memory map and persists it as JSON for the next init. On
     * failure, the current map is left unchanged.
     */
    private fun getPaymentConfig() {
        getPaymentScope().launch(Dispatchers.IO) {
            val result = PaymentNetProxy.getPaymentConfig()
            if (result.isSuccess) {
                val data = result.getOrThrow()
                methodToProviderMap = data.methods
                context.get()?.run {
                    SharedPreferencesHelper.putStringWithApplying(
                        this,
                        METHOD_TO_PROVIDER_KEY,
                        TapJson.encodeToString<Map<String, PaymentConfigBean.ProviderInfo>>(data.methods)
                    )
                }
            }
        }
    }

    /**
     * Pushes server-supplied parameters to each provider matched by provider name; entries for
     * unregistered providers are ignored, and a failed request changes nothing.
     */
    private fun getProviderParams() {
        getPaymentScope().launch(Dispatchers.IO) {
            PaymentNetProxy.getProviderParams().run {
                if (!this.isSuccess) return@run

                this.getOrNull()?.list?.forEach {
                    paymentProviders[it.provider]?.setParams(it.params)
                }
            }
        }
    }

    /**
     * Keys are lowercase because every lookup lowercases the method first.
     */
    private fun getDefaultMethodMap(): Map<String, PaymentConfigBean.ProviderInfo> =
        hashMapOf(
            // Alipay Plus payment methods
            "alipay_cn" to PaymentConfigBean.ProviderInfo("alipay_plus", false),
            "boost" to PaymentConfigBean.ProviderInfo("alipay_plus", false),
            "dana" to PaymentConfigBean.ProviderInfo("alipay_plus", false),
            "gcash" to PaymentConfigBean.ProviderInfo("alipay_plus", false),
            "grabpay_my" to PaymentConfigBean.ProviderInfo("alipay_plus", false),
            "grabpay_ph" to PaymentConfigBean.ProviderInfo("alipay_plus", false),
            "grabpay_sg" to PaymentConfigBean.ProviderInfo("alipay_plus", false),
            "maya" to PaymentConfigBean.ProviderInfo("alipay_plus", false),
            "ovo" to PaymentConfigBean.ProviderInfo("alipay_plus", false),
            "paynow" to PaymentConfigBean.ProviderInfo("alipay_plus", false),
            "qris" to PaymentConfigBean.ProviderInfo("alipay_plus", false),
            "tng" to PaymentConfigBean.ProviderInfo("alipay_plus", false),
            "rabbit_line_pay" to PaymentConfigBean.ProviderInfo("alipay_plus", false),
            "truemoney" to PaymentConfigBean.ProviderInfo("alipay_plus", false),
            // Stripe payment methods
            "stripe" to PaymentConfigBean.ProviderInfo("stripe", false),
            "stripe_card" to PaymentConfigBean.ProviderInfo("stripe", false),
            // Braintree payment methods
            "paypal" to PaymentConfigBean.ProviderInfo("braintree", false),
            // WeChat Pay payment methods
            "wechat_pay_app" to PaymentConfigBean.ProviderInfo("wechat_pay", false),
            "wechat_pay_h5" to PaymentConfigBean.ProviderInfo("wechat_pay", false),
            // AlipayCN payment methods
            "alipay_cn_app" to PaymentConfigBean.ProviderInfo("alipay_cn", false),
            "alipay_cn_wap" to PaymentConfigBean.ProviderInfo("alipay_cn", false),
            "upi" to PaymentConfigBean.ProviderInfo("razer_gold", true),
            "netbanking" to PaymentConfigBean.ProviderInfo("razer_gold", true),
        )

    /**
     * Uses stricter rules than findProvider. There is no generic fallback, and the entry's
     * provider name is checked literally. "upi" counts as supported only if a provider named
     * "razer_gold" is registered, even though findProvider routes it to "generic". An unknown
     * method returns false here, although findProvider would use "generic".
     */
    fun isPaymentMethodSupported(method: String): Boolean {
        val provider = methodToProviderMap?.get(method.lowercase(Locale.ROOT))
        return provider != null && paymentProviders.containsKey(provider.provider)
    }

    /**
     * Refreshes routing and provider parameters in parallel on IO coroutines; neither waits for
     * the other.
     */
    fun refreshConfig() {
        getPaymentConfig()
        getProviderParams()
    }

    /**
     * 根据支付方式处理支付
     * 1. 创建交易
     * 2. 调取第三方支付
     * 3. 确认支付结果
     */
    suspend fun pay(
        payInfo: TapTapPayInfoBean,
        listener: TapTapPaymentListener
    ): Result<TapTapTransaction> {
        // A missing provider is reported here before any trade is created, so no server call is
        // made for an unsupported method.
        val provider = findProvider(payInfo.method, listener)

        if (provider == null) {
            return Result.failure(
                PaymentException(
                    ErrorCode.NOT_SUPPORT_PAYMENT,
                    "Unsupported method: ${payInfo.method}"
                )
            )
        }
        // Tracking starts with the resolved provider's own name, which is "generic" for fallback
        // methods.
        TapPaymentTechnologyTrack.PaymentDuration.startWithPaymentMethod(
            payInfo.method.lowercase(Locale.ROOT),
            provider.provider,
            payInfo.referenceOrderId
        )

        return kotlin.runCatching {
            TapPaymentTechnologyTrack.PaymentDuration.createOrderStartTime()

            // The chosen provider supplies its own trade-creation parameters, which are sent along
            // with the caller's pay info.
            val createTradeResult = PaymentNetProxy.createTrade(
                CreateTradeRequestBean(
                    payInfo,
                    provider.getTradeCreationParams()
                )
            )
            val transaction = createTradeResult.getOrNull()?.transaction

            // Covers both a failed request and a successful response without a transaction; the
            // message then contains the exception or "null".
            if (transaction == null) {
                val throwable =
                    PaymentException(
                        ErrorCode.PAYMENT_FAILED,
                        "Create Transaction Failed ${createTradeResult.exceptionOrNull()}"
                    )

                transactionFailed(listener, null, "Create Transaction Failed", throwable)
                return Result.failure(throwable)
            } else {
                MainScope().launch {
                    listener.onCreated(transaction)
                }

                TapPaymentTechnologyTrack.PaymentDuration.setTransactionId(transaction.transactionId)

                // The returns in this block leave pay directly, so the inner pay's Result is
                // passed through as is and not wrapped by getOrElse.
                return pay(
                    transaction,
                    createTradeResult.getOrNull()?.providerParams,
                    payInfo,
                    listener
                )
            }
        }.getOrElse {
            transactionFailed(
                listener,
                null,
                "Payment Failed",
                PaymentException(ErrorCode.PAYMENT_FAILED, "Payment Failed $it")
            )
            return Result.failure(it)
        }
    }

    /**
     * Resumes an existing trade from a server query instead of creating one. A null method becomes
     * "", which has no map entry and falls back to "generic".
     */
    suspend fun pay(
        activity: Activity,
        queryInfoRequestBean: TapTapQueryInfoRequestBean,
        listener: TapTapPaymentListener
    ): Result<TapTapTransaction> {
        val provider = findProvider(queryInfoRequestBean.method ?: "", listener)

        if (provider == null) {
            return Result.failure(
                PaymentException(
                    ErrorCode.NOT_SUPPORT_PAYMENT,
                    "Unsupported method: ${queryInfoRequestBean.method}"
                )
            )
        }
        // Writes the provider's parameters into the caller's request bean before sending it.
        queryInfoRequestBean.tradePaymentParams = provider.getTradeCreationParams()
        val queryResult = PaymentNetProxy.queryPayInfo(queryInfoRequestBean)
        val transaction = queryResult.getOrNull()?.transaction

        if (transaction == null) {
            val throwable =
                PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    "Query Transaction Failed ${queryResult.exceptionOrNull()}"
                )

            transactionFailed(listener, null, "Query Transaction Failed", throwable)
            return Result.failure(throwable)
        }

        // Both fields are required to build the pay info below; a missing one fails before any
        // provider is involved.
        if (transaction.method == null || transaction.price == null) {
            val throwable = PaymentException(
                ErrorCode.PAYMENT_FAILED,
                "Transaction method or price is null"
            )

            transactionFailed(
                listener,
                null,
                "Transaction method or price is null",
                throwable
            )
            return Result.failure(throwable)
        }
        val method = transaction.method!!
        val providerParams = queryResult.getOrNull()?.providerParams
        // Rebuilds pay info from the server's transaction rather than the request. businessType
        // defaults to DEFAULT and the method type defaults to CHECKOUT_PAYMENT, while method
        // params still come from the request.
        val payInfo = TapTapPayInfoBean(
            activity,
            null,
            transaction.referenceOrderId,
            transaction.businessType ?: PaymentBusinessType.DEFAULT,
            method.method,
            method.type ?: PaymentMethodBean.Type.CHECKOUT_PAYMENT,
            null,
            queryInfoRequestBean.methodParams,
            transaction.price!!,
            transaction.description,
            transaction.extra
        )
        // Unlike the create overload, nothing before this call is wrapped in runCatching, so an
        // exception thrown earlier reaches the caller.
        return pay(
            transaction,
            providerParams,
            payInfo,
            listener
        )
    }

    /**
     * Overwrites any provider with the same name but always appends to the name list.
     */
    fun registerPayment(payment: IPayment) {
        paymentProviders[payment.provider] = payment
        providerNameList.add(payment.provider)
    }
}
