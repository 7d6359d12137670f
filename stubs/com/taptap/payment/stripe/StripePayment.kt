/*
 * Stand-in for the card-payment (Stripe) module's payment provider (outside code, a card billing
 * service that is not served): sends the transaction and the card from the new-card form to the
 * payment server, whose answer the core then confirms. It never marks a payment paid itself.
 */
package com.taptap.payment.stripe

import com.taptap.payment.protocol.IPayment
import com.taptap.payment.protocol.bean.ProcessPaymentParamsBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.http.TapHttp
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonPrimitive
import org.json.JSONObject

class StripePayment : IPayment {
    override val provider: String = "stripe"

    override suspend fun processPayment(
        transaction: TapTapTransaction,
        processInfo: ProcessPaymentParamsBean
    ): Result<TapTapTransaction?> = withContext(Dispatchers.IO) {
        val card = processInfo.methodParams
            ?: return@withContext Result.failure(PaymentException(ErrorCode.PAYMENT_PARAMS_ERROR, "No card"))
        try {
            val answer = TapHttp.newBuilder().build().postJson("/stripe/v1/payments").addBody(
                JSONObject().put("transaction_id", transaction.transactionId).put("card", JSONObject(card.toString()))
            ).execute()
            if (answer.success == true) {
                Result.success(transaction)
            } else {
                val msg = answer.data?.get("msg")?.jsonPrimitive?.content.orEmpty()
                Result.failure(PaymentException(ErrorCode.PAYMENT_FAILED, msg))
            }
        } catch (e: IOException) {
            Result.failure(PaymentException(ErrorCode.NETWORK_ERROR, e.message.orEmpty()))
        }
    }
}
