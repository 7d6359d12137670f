/*
 * A process-wide singleton that forwards every payment network call to one IPaymentNetExternal
 * instance supplied through init. Callers such as IPayNetReqDefaultImpl reach the network layer
 * through this object without holding the implementation themselves. Each method returns the
 * delegate's Result unchanged and adds no logic of its own.
 */
package com.taptap.payment.core.net.impl

import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.core.net.IPaymentNetExternal
import com.taptap.payment.core.net.bean.CreateTradeRequestBean
import com.taptap.payment.core.net.bean.CreateTradeResponseBean
import com.taptap.payment.core.net.bean.PaymentConfigBean
import com.taptap.payment.core.net.bean.QueryPayInfoResponseBean
import com.taptap.payment.protocol.bean.ProviderParamsListBean
import com.taptap.payment.protocol.bean.TapTapTransaction

object PaymentNetProxy : IPaymentNetExternal {
    /**
     * Being lateinit, calling any forwarding method before init throws
     * UninitializedPropertyAccessException instead of returning a failed Result.
     */
    private lateinit var paymentNetInstance: IPaymentNetExternal

    /**
     * Must run before the first network call; calling it again replaces the delegate for all later
     * calls.
     */
    internal fun init(paymentNetInstance: IPaymentNetExternal) {
        this.paymentNetInstance = paymentNetInstance
    }

    override suspend fun authorize(
        transactionId: String, paymentNonce: String
    ): Result<TapTapTransaction> {
        return paymentNetInstance.authorize(transactionId, paymentNonce)
    }

    override suspend fun createTrade(createTradeRequestBean: CreateTradeRequestBean): Result<CreateTradeResponseBean> {
        return paymentNetInstance.createTrade(createTradeRequestBean)
    }

    override suspend fun queryPayInfo(queryInfoRequestBean: TapTapQueryInfoRequestBean): Result<QueryPayInfoResponseBean> {
        return paymentNetInstance.queryPayInfo(queryInfoRequestBean)
    }

    override suspend fun getProviderParams(): Result<ProviderParamsListBean> {
        return paymentNetInstance.getProviderParams()
    }

    override suspend fun getPaymentConfig(): Result<PaymentConfigBean> {
        return paymentNetInstance.getPaymentConfig()
    }

    /**
     * The nullable identifiers are forwarded as given; this object does not check which ones are
     * set.
     */
    override suspend fun cancel(
        merchantId: String?, transactionId: String?, referenceOrderId: String?
    ): Result<TapTapTransaction> {
        return paymentNetInstance.cancel(merchantId, transactionId, referenceOrderId)
    }

    /**
     * totalTimeout is passed through without conversion; its unit is whatever the delegate
     * expects.
     */
    override suspend fun confirmPaid(
        merchantId: String?,
        transactionId: String?,
        referenceOrderId: String?,
        totalTimeout: Long
    ): Result<TapTapTransaction> {
        return paymentNetInstance.confirmPaid(
            merchantId, transactionId, referenceOrderId, totalTimeout
        )
    }

    override suspend fun refund(
        merchantId: String?, transactionId: String?, referenceOrderId: String?
    ): Result<TapTapTransaction> {
        return paymentNetInstance.refund(merchantId, transactionId, referenceOrderId)
    }

}
