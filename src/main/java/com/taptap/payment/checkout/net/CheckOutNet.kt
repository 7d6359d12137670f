/*
 * Posts a transaction id to the checkout endpoint and turns the answer into a Result of
 * CheckoutBean. A custom handler rebuilds the response's success flag and data into one JSON
 * object, decodes it as PaymentNetResponse and maps a failed answer to a PaymentException; the
 * call is made once, with no retry, on a client built on first use.
 */
package com.taptap.payment.checkout.net

import com.taptap.payment.checkout.api.bean.TapTapCheckOutParams
import com.taptap.payment.checkout.net.bean.CheckoutBean
import com.taptap.payment.checkout.net.bean.PaymentNetResponse
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.ITapHttpResponseHandler
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.json.JSONObject

internal object CheckOutNet {
    private val httpClient: TapHttp by lazy(LazyThreadSafetyMode.NONE) { TapHttp.newBuilder().build() }

    /** The checkout of the transaction, decoded as a PaymentNetResponse. */
    suspend fun checkout(params: TapTapCheckOutParams?): Result<CheckoutBean> {
        val handler = object : ITapHttpResponseHandler<CheckoutBean> {
            override fun handleResponse(response: TapHttpResponse<JsonObject>?): Result<CheckoutBean> {
                // success becomes a string primitive, null when there is no response, and missing
                // data becomes JsonNull, so the decoder sees both keys even for a null response.
                val whole = JsonObject(mapOf(
                    "success" to JsonPrimitive(response?.success?.toString()),
                    "data" to (response?.data ?: JsonNull),
                ))
                // A missing error code becomes -1 and a code ErrorCode does not know falls back to
                // NETWORK_ERROR; a decoding failure becomes INTERNAL_SERVER_ERROR with the
                // exception's message.
                return runCatching {
                    TapJson.json.decodeFromJsonElement(PaymentNetResponse.serializer<CheckoutBean>(), whole)
                }.fold({ decoded ->
                    @Suppress("UNCHECKED_CAST")
                    when (decoded) {
                        is PaymentNetResponse.Success<*> -> Result.success(decoded.data as CheckoutBean)
                        is PaymentNetResponse.Failed -> Result.failure(
                            PaymentException(ErrorCode.fromInt(decoded.data.code ?: -1) ?: ErrorCode.NETWORK_ERROR, decoded.data.msg.orEmpty())
                        )
                    }
                }, { Result.failure(PaymentException(ErrorCode.INTERNAL_SERVER_ERROR, it.message.orEmpty())) })
            }
        }
        // A null params sends an empty transaction_id rather than failing before the request.
        val param = httpClient.postJson("/checkout/v1/checkout")
            .addBody(JSONObject().apply { put("transaction_id", params?.transactionId.orEmpty()) })
        // The handler produces every result, so the parser's other lambda only throws if it is
        // ever reached.
        return TapHttpCall(param, TapHttpParser.SdkDefaultParser<CheckoutBean>(handler) { error("handled") }, TapHttpRetry.NoneRetry())
            .enqueueResult()
    }
}
