package com.taptap.payment.core.api

import android.app.Activity
import com.taptap.payment.core.api.bean.TapTapPayInfoBean
import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.core.net.impl.PaymentNetProxy
import com.taptap.payment.core.payments.PaymentManager
import com.taptap.payment.core.utils.getPaymentScope
import com.taptap.payment.protocol.bean.TapTapTransaction
import kotlinx.coroutines.launch

/** The payment core's entry points. */
object TapTapPayment {
    /** Creates a transaction for payInfo, pays it with its method's provider and confirms it. */
    fun pay(payInfo: TapTapPayInfoBean, listener: TapTapPaymentListener) {
        getPaymentScope().launch { PaymentManager.pay(payInfo, listener) }
    }

    /** Pays an existing transaction, found by the query, with the method that the query names. */
    fun pay(activity: Activity, queryInfo: TapTapQueryInfoRequestBean, listener: TapTapPaymentListener) {
        getPaymentScope().launch { PaymentManager.pay(activity, queryInfo, listener) }
    }

    suspend fun cancelTransaction(merchantId: String?, transactionId: String?, orderId: String?): Result<TapTapTransaction> =
        PaymentNetProxy.cancel(merchantId, transactionId, orderId)

    /** Whether the server confirms the transaction as paid. */
    suspend fun confirmTransaction(merchantId: String?, transactionId: String?, orderId: String?): Result<Boolean> =
        PaymentNetProxy.confirmPaid(merchantId, transactionId, orderId)
            .map { it.status == TapTapTransaction.TransactionState.SUCCESS }
}
