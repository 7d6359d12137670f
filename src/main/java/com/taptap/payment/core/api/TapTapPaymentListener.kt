package com.taptap.payment.core.api

import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.PaymentException

/** The steps of one payment, reported on the main thread. */
interface TapTapPaymentListener {
    fun onCreated(transaction: TapTapTransaction) {}

    fun onProcess(transaction: TapTapTransaction) {}

    fun onSuccess(transaction: TapTapTransaction)

    /** transaction is null when the payment failed before a transaction existed. */
    fun onFailure(transaction: TapTapTransaction?, exception: PaymentException)
}
