/*
 * Declares the payment server's calls, each returning a Result instead of throwing, along with a
 * shared retry helper and its timing constants. retry repeats one call while it keeps failing with
 * a chosen ErrorCode. The constants also set confirmPaid's default total timeout. Implementations
 * get retry for free and can wrap any of their calls in it.
 */
package com.taptap.payment.core.net

import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.core.net.bean.CreateTradeRequestBean
import com.taptap.payment.core.net.bean.CreateTradeResponseBean
import com.taptap.payment.core.net.bean.PaymentConfigBean
import com.taptap.payment.core.net.bean.QueryPayInfoResponseBean
import com.taptap.payment.protocol.bean.ProviderParamsListBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import kotlinx.coroutines.delay

/** The payment server's calls. */
interface IPaymentNetExternal {
    suspend fun authorize(transactionId: String, paymentNonce: String): Result<TapTapTransaction>

    suspend fun createTrade(createTradeRequestBean: CreateTradeRequestBean): Result<CreateTradeResponseBean>

    suspend fun queryPayInfo(queryInfoRequestBean: TapTapQueryInfoRequestBean): Result<QueryPayInfoResponseBean>

    suspend fun getProviderParams(): Result<ProviderParamsListBean>

    suspend fun getPaymentConfig(): Result<PaymentConfigBean>

    suspend fun cancel(merchantId: String?, transactionId: String?, referenceOrderId: String?): Result<TapTapTransaction>

    /** totalTimeout (ms) bounds the whole confirmation, retries included. */
    suspend fun confirmPaid(
        merchantId: String?,
        transactionId: String?,
        referenceOrderId: String?,
        totalTimeout: Long = CONFIRM_TIMEOUT_MS,
    ): Result<TapTapTransaction>

    suspend fun refund(merchantId: String?, transactionId: String?, referenceOrderId: String?): Result<TapTapTransaction>

    /**
     * Calls function again, a second apart, while it fails with a PaymentException of code, at most
     * RETRY_TIMES times in all; any other outcome is returned at once.
     */
    suspend fun <T> retry(code: ErrorCode?, function: suspend () -> Result<T>): Result<T> {
        // The first call counts as attempt 1, so RETRY_TIMES is the total number of calls, not the
        // number of extra calls.
        var result = function()
        var attempt = 1
        // code != null matters because a success or a non-PaymentException failure gives a null
        // code here, and that would otherwise match a null code and retry. Example: code
        // NETWORK_ERROR and three network failures gives call 1, a 1 s wait, call 2, a 1 s wait,
        // call 3, and returns the third failure.
        while (attempt < RETRY_TIMES && (result.exceptionOrNull() as? PaymentException)?.code == code && code != null) {
            // delay suspends without blocking the thread and ends early with an exception if the
            // coroutine is cancelled.
            delay(RETRY_DELAY_MS)
            result = function()
            attempt++
        }
        return result
    }

    companion object {
        /**
         * Total calls, the first one included.
         */
        const val RETRY_TIMES = 3
        /**
         * Pause between calls, in milliseconds.
         */
        const val RETRY_DELAY_MS = 1000L
        /**
         * confirmPaid's default budget of 10 seconds for the whole confirmation.
         */
        const val CONFIRM_TIMEOUT_MS = 10_000L
    }
}
