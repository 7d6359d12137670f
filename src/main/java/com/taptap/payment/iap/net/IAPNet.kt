/*
 * Wraps the payment server's product and order endpoints as suspend functions that return Result
 * values. Every request is built on one shared client and turned into a call by newPaymentCall,
 * which parses the body into the requested type. It also turns error responses into
 * PaymentException codes through handleFailedResult. Only Orders.get adds retry and an overall
 * timeout; the other requests run once.
 */
package com.taptap.payment.iap.net

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.taptap.payment.checkout.net.bean.CreateOrderRequestBean
import com.taptap.payment.checkout.net.bean.UnfinishedOrderListBean
import com.taptap.payment.iap.api.bean.ProductDetailListBean
import com.taptap.payment.protocol.bean.PurchaseInternalBean
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.protocol.utils.TapPaymentLoginUtils
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.http.param.AbsTapHttpParam
import java.io.IOException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonElement
import org.json.JSONObject

internal object IAPNet {
    /**
     * Created on first access with no locking, and used by every request in this object.
     */
    val httpClient: TapHttp by lazy(LazyThreadSafetyMode.NONE) { TapHttp.newBuilder().build() }

    /**
     * A null error means the body could not be parsed. For "business_code_error", the numeric code
     * goes through ErrorCode.fromInt; a missing code is looked up as -1. If fromInt returns null,
     * the result falls back to NETWORK_ERROR. A missing msg becomes an empty message.
     */
    fun handleFailedResult(resultErrorData: TapHttpResponseError?): Throwable {
        return if (resultErrorData == null) {
            PaymentException(
                ErrorCode.INTERNAL_SERVER_ERROR,
                "Serialization exception, perhaps you should upgrade your version of TapPayment SDK.",
            )
        } else {
            PaymentException(
                when (resultErrorData.error) {
                    "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                    "access_denied" -> ErrorCode.NOT_LOGIN
                    "business_code_error" -> ErrorCode.fromInt(
                        resultErrorData.code ?: -1
                    ) ?: ErrorCode.NETWORK_ERROR

                    else -> ErrorCode.INTERNAL_SERVER_ERROR
                },
                resultErrorData.msg ?: "",
            )
        }
    }

    /**
     * The reified T lets the anonymous TypeToken record the concrete type, generics included, for
     * the default parser. NoneRetry means the HTTP layer never repeats a request itself, so any
     * repetition comes from retry().
     */
    @PublishedApi
    internal inline fun <reified T : Any> AbsTapHttpParam<*>.newPaymentCall(): TapHttpCall<T> = TapHttpCall<T>(
        this,
        TapHttpParser.SdkDefaultParser<T>(
            object : TypeToken<T>() {},
            { error: TapHttpResponseError? -> handleFailedResult(error) },
        ),
        TapHttpRetry.NoneRetry(),
    )

    // Runs the request up to 4 times; waits with a growing delay when the failure
    // is an IOException or matches retryError, and returns the first success.
    suspend fun <T : Any> retry(
        retryError: ErrorCode? = null,
        httpExecuteFunc: suspend () -> Result<T>,
    ): Result<T> {
        var currentDelay = 1000L
        val maxRetries = 4
        val delayFactor = 2.0
        val maxDelayTime = 2000L

        // Holds the latest attempt, so that when all attempts fail the caller gets the real last
        // failure rather than a generic one.
        var lastResult: Result<T>? = null

        // Only IOException or a PaymentException matching retryError waits before the next
        // attempt; the last attempt is not followed by a wait. Other failures are repeated at
        // once. Waits run 1000, 2000, 2000 ms, because doubling is capped at maxDelayTime.
        repeat(maxRetries) { retry ->
            val result = httpExecuteFunc().also { lastResult = it }
            // A cancelled delay, such as the timeout in Orders.get, throws and ends the loop
            // before further attempts.
            result.exceptionOrNull()?.let { exception ->
                if (retry < maxRetries - 1 &&
                    ((retryError != null && exception is PaymentException && exception.code == retryError) || exception is IOException)
                ) {
                    delay(currentDelay)
                    currentDelay = (currentDelay * delayFactor).toLong().coerceAtMost(maxDelayTime)
                }
            }
            // A success has no exception, so it returns here without waiting.
            if (result.isSuccess) {
                return result
            }
        }

        // The generic NETWORK_ERROR is reached only if no attempt ran, because each attempt sets
        // lastResult.
        return lastResult ?: Result.failure(
            PaymentException(
                ErrorCode.NETWORK_ERROR,
                "Network error",
            ),
        )
    }

    object Products {
        /**
         * All ids go in one GET, comma-joined; for example, ["a","b"] is sent as product_ids=a,b.
         * A null clientId is sent as an empty client_id, and open_id is read from the current
         * login.
         */
        private suspend fun queryBatch(
            ids: Array<String>,
            clientId: String?,
        ) = httpClient
            .get("/iap/v1/products")
            .addQuery("product_ids", ids.joinToString(","))
            .addQuery("client_id", clientId ?: "")
            .addQuery("open_id", TapPaymentLoginUtils.openId)
            .newPaymentCall<ProductDetailListBean>()
            .enqueueResult()

        suspend fun query(
            ids: Array<String>,
            clientId: String?,
        ) = coroutineScope { queryBatch(ids, clientId) }
    }

    object Orders {
        suspend fun create(
            createOrderRequestBean: CreateOrderRequestBean,
        ) = httpClient
            .postJson("/order/v2/create")
            .addBody(
                JSONObject().apply {
                    put("goods_open_id", createOrderRequestBean.item)
                    // TextUtils.isEmpty also returns true for null, so a null or empty extra is
                    // left out, and the elvis only satisfies the nullable type.
                    if (!TextUtils.isEmpty(createOrderRequestBean.extra))
                        put("extra", createOrderRequestBean.extra ?: "")
                },
            ).newPaymentCall<PurchaseInternalBean>()
            .enqueueResult()

        suspend fun finish(
            id: String,
            purchaseToken: String,
        ) = httpClient
            .postJson("/order/v1/finish")
            .addBody(
                JSONObject().apply {
                    put("order_id", id)
                    put("purchase_token", purchaseToken)
                },
            ).newPaymentCall<PurchaseInternalBean>()
            .enqueueResult()

        /**
         * withTimeoutOrNull bounds all attempts and waits together and returns null when
         * totalTimeout passes; that null becomes an ORDER_VERIFY_ERROR failure. Since retry gets
         * no retryError, only IOException failures wait. With the default 10 s budget, up to 5 s
         * can go to waits (1 s, 2 s, 2 s).
         */
        suspend fun get(
            orderId: String,
            totalTimeout: Long = 10_000L,
        ) = withTimeoutOrNull(totalTimeout) {
            retry {
                httpClient
                    .get("/order/v1/get")
                    .addQuery("order_id", orderId)
                    .newPaymentCall<PurchaseInternalBean>()
                    .enqueueResult()
            }
        } ?: Result.failure(
            PaymentException(
                ErrorCode.ORDER_VERIFY_ERROR,
                "Confirm Purchase timeout",
            ),
        )

        /**
         * The response body is parsed as a plain JsonElement, with no typed bean.
         */
        suspend fun close(
            orderId: String,
        ) = httpClient
            .postJson("/order/v1/close")
            .addBody(
                JSONObject().apply {
                    put("order_id", orderId)
                },
            ).newPaymentCall<JsonElement>()
            .enqueueResult()

        /**
         * Unlike Products.query, both ids come from the caller rather than from the login
         * utilities, and neither may be null.
         */
        suspend fun queryUnfinished(
            clientId: String,
            openId: String,
        ) = httpClient
            .get("/order/v1/unfinished-list")
            .addQuery("client_id", clientId)
            .addQuery("open_id", openId)
            .newPaymentCall<UnfinishedOrderListBean>()
            .enqueueResult()
    }
}
