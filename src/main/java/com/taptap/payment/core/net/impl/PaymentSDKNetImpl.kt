/*
 * Sends the payment SDK's checkout requests through one lazily built TapHttp client and returns
 * each reply as a Kotlin Result. Each endpoint method builds a JSON POST body or a GET, attaches
 * newPaymentCall with the response type it expects, and awaits enqueueResult. newPaymentCall gives
 * the parser a lambda that decodes JSON as that type, and sends failed replies through
 * handleFailedResult, which maps the server's error string and code onto ErrorCode. authorize and
 * confirmPaid wrap their request in retry keyed on ORDER_NOT_APPROVED, and confirmPaid also bounds
 * the whole loop with a timeout.
 */
package com.taptap.payment.core.net.impl

import android.text.TextUtils
import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.core.net.IPaymentNetExternal
import com.taptap.payment.core.net.bean.CreateTradeRequestBean
import com.taptap.payment.core.net.bean.CreateTradeResponseBean
import com.taptap.payment.core.net.bean.PaymentConfigBean
import com.taptap.payment.core.net.bean.QueryPayInfoResponseBean
import com.taptap.payment.protocol.bean.ProviderParamsListBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.ITapHttpResponseHandler
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.http.param.AbsTapHttpParam
import com.taptap.sdk.kit.internal.json.TapJson
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import org.json.JSONException
import org.json.JSONObject

internal class PaymentSDKNetImpl : IPaymentNetExternal {
  /**
   * LazyThreadSafetyMode.NONE skips locking, so the client is built on first use without
   * synchronization.
   */
  private val httpClient: TapHttp by lazy(LazyThreadSafetyMode.NONE) {
    TapHttp.newBuilder().build()
  }

  /** 授权交易 */
  override suspend fun authorize(
    transactionId: String,
    paymentNonce: String,
  ): Result<TapTapTransaction> {
    // The whole request is the retry lambda, so each attempt rebuilds the body and the call rather
    // than reusing a consumed one.
    return retry(ErrorCode.ORDER_NOT_APPROVED) {
      httpClient.postJson("/checkout/v1/authorize")
        .addBody(JSONObject().apply {
          put("transaction_id", transactionId)
          put("params_nonce", paymentNonce)
        })
        .newPaymentCall<TapTapTransaction>()
        .enqueueResult()
    }
  }

  /** 取消订单 */
  override suspend fun cancel(
    merchantId: String?,
    transactionId: String?,
    referenceOrderId: String?,
  ): Result<TapTapTransaction> {
    return httpClient.postJson("/checkout/v1/cancel")
      .addBody(JSONObject().apply {
        // Null or blank identifiers are left out of the body instead of being sent as empty
        // strings, so the server only receives the identifiers the caller actually has.
        if (!merchantId.isNullOrBlank()) {
          put("merchant_id", merchantId)
        }
        if (!transactionId.isNullOrBlank()) {
          put("transaction_id", transactionId)
        }
        if (!referenceOrderId.isNullOrBlank()) {
          put("reference_order_id", referenceOrderId)
        }
      })
      .newPaymentCall<TapTapTransaction>()
      .enqueueResult()
  }

  /** 确认购买 */
  override suspend fun confirmPaid(
    merchantId: String?,
    transactionId: String?,
    referenceOrderId: String?,
    totalTimeout: Long,
  ): Result<TapTapTransaction> {
    // This check rejects the call only when both identifiers are null, and it runs before any
    // request is sent.
    if (transactionId == null && referenceOrderId == null) {
      return Result.failure(
        PaymentException(
          ErrorCode.PAYMENT_PARAMS_ERROR,
          "Confirm Purchase transactionId and referenceOrderId is null"
        )
      )
    }
    // 在总超时内重试，直到订单不再是未批准状态
    val result = withTimeoutOrNull(totalTimeout) {
      // withTimeoutOrNull with a Long counts milliseconds and yields null when time runs out; a
      // totalTimeout of 0 or less yields null at once.
      retry(ErrorCode.ORDER_NOT_APPROVED) {
        httpClient.postJson("/checkout/v1/confirm")
          .addBody(JSONObject().apply {
            if (!merchantId.isNullOrBlank()) {
              put("merchant_id", merchantId)
            }
            if (!transactionId.isNullOrBlank()) {
              put("transaction_id", transactionId)
            }
            if (!referenceOrderId.isNullOrBlank()) {
              put("reference_order_id", referenceOrderId)
            }
          })
          .newPaymentCall<TapTapTransaction>()
          .enqueueResult()
      }
    }
    // A null result means the timeout expired and is reported as ORDER_VERIFY_ERROR; a failure
    // Result returned by retry is passed through unchanged.
    return result ?: Result.failure(
      PaymentException(
        ErrorCode.ORDER_VERIFY_ERROR,
        "Confirm Purchase timeout"
      )
    )
  }

  @Throws(JSONException::class)
  override suspend fun createTrade(createTradeRequestBean: CreateTradeRequestBean): Result<CreateTradeResponseBean> {
    return httpClient.postJson("/checkout/v1/create")
      .addBody(JSONObject().apply {
        // A null merchantId becomes an empty string, so the key is always present here, unlike
        // cancel, where it is omitted; description and extra follow the same rule.
        put("merchant_id", createTradeRequestBean.merchantId ?: "")
        put("reference_order_id", createTradeRequestBean.referenceOrderId)
        put("type", createTradeRequestBean.type.name)
        put("method", createTradeRequestBean.method)
        put("method_type", createTradeRequestBean.methodType)
        val price = createTradeRequestBean.price
        // The price is encoded with kotlinx serialization and then parsed back into a JSONObject,
        // so it nests in the body as an object rather than as a quoted string.
        val priceJson = try {
          JSONObject(TapJson.json.encodeToString(price))
        } catch (e: Exception) {
          TapLogger.loge("TapJson", null, e)
          // When encoding fails, the null value makes Android's JSONObject.put remove the key, so
          // the request goes out without a price instead of throwing.
          null
        }
        put("price", priceJson)
        put("description", createTradeRequestBean.description ?: "")
        put("extra", createTradeRequestBean.extra ?: "")

        // TextUtils.isEmpty is true only for null and "", so unlike isNullOrBlank, a
        // whitespace-only value is still sent.
        if (!TextUtils.isEmpty(createTradeRequestBean.methodHash)) {
          put("method_hash", createTradeRequestBean.methodHash)
        }
        if (!TextUtils.isEmpty(createTradeRequestBean.deviceData)) {
          put("device_data", createTradeRequestBean.deviceData)
        }
        if (!TextUtils.isEmpty(createTradeRequestBean.paramsReturnUrl)) {
          put("params_return_url", createTradeRequestBean.paramsReturnUrl)
        }
      })
      .newPaymentCall<CreateTradeResponseBean>()
      .enqueueResult()
  }

  override suspend fun getPaymentConfig(): Result<PaymentConfigBean> {
    // A plain GET with no body, decoded as PaymentConfigBean.
    return httpClient.get("/checkout/v1/payments-config")
      .newPaymentCall<PaymentConfigBean>()
      .enqueueResult()
  }

  override suspend fun getProviderParams(): Result<ProviderParamsListBean> {
    return httpClient.get("/checkout/v1/params")
      .newPaymentCall<ProviderParamsListBean>()
      .enqueueResult()
  }

  override suspend fun <T> retry(code: ErrorCode?, function: suspend () -> Result<T>): Result<T> {
    // Delegates to the default implementation in IPaymentNetExternal.
    return super.retry(code, function)
  }

  fun handleFailedResult(resultErrorData: TapHttpResponseError?): Throwable {
    // Null error data means the failure body could not be decoded, so it is reported as
    // INTERNAL_SERVER_ERROR with an upgrade hint.
    if (resultErrorData == null) {
      return PaymentException(
        ErrorCode.INTERNAL_SERVER_ERROR,
        "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
      )
    }
    // For example, error "business_code_error" with code 1001 looks up ErrorCode.fromInt(1001); a
    // missing code is looked up as -1, and any code fromInt cannot map becomes NETWORK_ERROR,
    // while an unrecognised error string becomes INTERNAL_SERVER_ERROR.
    val errorCode = when (resultErrorData.error) {
      "invalid_time" -> {
        ErrorCode.TIME_NOT_SYNC
      }

      "access_denied" -> {
        ErrorCode.NOT_LOGIN
      }

      "business_code_error" -> {
        ErrorCode.fromInt(resultErrorData.code ?: -1) ?: ErrorCode.NETWORK_ERROR
      }

      else -> {
        ErrorCode.INTERNAL_SERVER_ERROR
      }
    }
    // A null server message becomes an empty exception message.
    return PaymentException(
      errorCode,
      resultErrorData.msg ?: ""
    )
  }

  /**
   * The function is inline with reified T so that T is known at runtime for decodeFromJsonElement
   * in the parser lambda below.
   */
  inline fun <reified T> AbsTapHttpParam<*>.newPaymentCall(): TapHttpCall<T> {
    val handler = object : ITapHttpResponseHandler<T> {
      override fun handleResponse(response: TapHttpResponse<JsonObject>?): Result<T>? {
        // A successful response yields null from the handler; only unsuccessful responses produce
        // a failure Result here.
        if (response?.success == true) {
          return null
        }
        // There are three outcomes: success false with decodable data is mapped by
        // handleFailedResult, success false with missing or undecodable data is "Unknown error",
        // and a null response or null success flag is also "Unknown error".
        val throwable = if (response?.success == false) {
          val errorData: TapHttpResponseError? = response.data?.let { data ->
            try {
              TapJson.json.decodeFromJsonElement<TapHttpResponseError>(data)
            } catch (e: Exception) {
              TapLogger.loge("TapJson", null, e)
              null
            }
          }
          if (errorData != null) {
            handleFailedResult(errorData)
          } else {
            PaymentException(ErrorCode.INTERNAL_SERVER_ERROR, "Unknown error")
          }
        } else {
          PaymentException(ErrorCode.INTERNAL_SERVER_ERROR, "Unknown error")
        }
        return Result.failure(throwable)
      }
    }
    val parser = TapHttpParser.SdkDefaultParser<T>(handler) {
      TapJson.json.decodeFromJsonElement<T>(it)
    }
    // NoneRetry turns off transport-level retries, so any repetition comes only from the retry
    // wrapper used by authorize and confirmPaid.
    return TapHttpCall(this, parser, TapHttpRetry.NoneRetry())
  }

  /** 查询交易与支付信息 */
  override suspend fun queryPayInfo(
    queryInfoRequestBean: TapTapQueryInfoRequestBean
  ): Result<QueryPayInfoResponseBean> {
    return httpClient.postJson("/checkout/v1/pay")
      .addBody(JSONObject().apply {
        // transaction_id is put unconditionally, while the optional fields below are added only
        // when present.
        put("transaction_id", queryInfoRequestBean.transactionId)
        if (!TextUtils.isEmpty(queryInfoRequestBean.method)) {
          put("method", queryInfoRequestBean.method)
        }
        // methodType is checked only for null, unlike the string fields, which also skip "".
        if (queryInfoRequestBean.methodType != null) {
          put("method_type", queryInfoRequestBean.methodType)
        }
        if (!TextUtils.isEmpty(queryInfoRequestBean.methodHash)) {
          put("method_hash", queryInfoRequestBean.methodHash)
        }
        // deviceData and returnUrl are read from tradePaymentParams; when that object is null,
        // both keys are omitted. The return URL is sent under the same params_return_url key that
        // createTrade uses.
        if (!TextUtils.isEmpty(queryInfoRequestBean.tradePaymentParams?.deviceData)) {
          put("device_data", queryInfoRequestBean.tradePaymentParams?.deviceData)
        }
        if (!TextUtils.isEmpty(queryInfoRequestBean.tradePaymentParams?.returnUrl)) {
          put("params_return_url", queryInfoRequestBean.tradePaymentParams?.returnUrl)
        }
      })
      .newPaymentCall<QueryPayInfoResponseBean>()
      .enqueueResult()
  }

  /** 退款 */
  @Throws(JSONException::class)
  override suspend fun refund(
    merchantId: String?,
    transactionId: String?,
    referenceOrderId: String?,
  ): Result<TapTapTransaction> {
    // Refund builds its body by the same null-or-blank rule as cancel and sends a single request
    // with no retry wrapper.
    return httpClient.postJson("/checkout/v1/refund")
      .addBody(JSONObject().apply {
        if (!merchantId.isNullOrBlank()) {
          put("merchant_id", merchantId)
        }
        if (!transactionId.isNullOrBlank()) {
          put("transaction_id", transactionId)
        }
        if (!referenceOrderId.isNullOrBlank()) {
          put("reference_order_id", referenceOrderId)
        }
      })
      .newPaymentCall<TapTapTransaction>()
      .enqueueResult()
  }

}
