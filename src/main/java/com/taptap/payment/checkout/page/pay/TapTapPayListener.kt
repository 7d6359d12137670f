/*
 * Adapts TapTapPaymentListener's transaction callbacks to two simpler ones: success passes the
 * billing provider transaction, empty when null, and the reference order id; failure passes only
 * the exception.
 */
package com.taptap.payment.checkout.page.pay

import com.taptap.payment.core.api.TapTapPaymentListener
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.PaymentException

/** The checkout's view of a payment's outcome. */
interface TapTapPayListener : TapTapPaymentListener {
    fun onSucceed(billingProviderTransaction: String, referenceOrderId: String?)

    fun onFailed(throwable: Throwable)

    override fun onSuccess(transaction: TapTapTransaction) =
        onSucceed(transaction.billingProviderTransaction.orEmpty(), transaction.referenceOrderId)

    override fun onFailure(transaction: TapTapTransaction?, exception: PaymentException) = onFailed(exception)
}
