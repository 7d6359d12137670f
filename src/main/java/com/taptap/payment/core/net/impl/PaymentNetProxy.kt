package com.taptap.payment.core.net.impl

import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.core.net.IPaymentNetExternal
import com.taptap.payment.core.net.bean.CreateTradeRequestBean
import com.taptap.payment.core.net.bean.CreateTradeResponseBean
import com.taptap.payment.core.net.bean.PaymentConfigBean
import com.taptap.payment.core.net.bean.QueryPayInfoResponseBean
import com.taptap.payment.protocol.bean.ProviderParamsListBean
import com.taptap.payment.protocol.bean.TapTapTransaction

/**
 * Forwards every call unchanged to the instance set by init and returns its Result as-is, so one
 * delegate serves the whole process.
 */
object PaymentNetProxy : IPaymentNetExternal {
    /**
     * Stays unset until init runs, so any call before that throws
     * UninitializedPropertyAccessException instead of returning a failed Result.
     */
    private lateinit var paymentNetInstance: IPaymentNetExternal

    /**
     * Only callable within this module, and a later call replaces the delegate for all calls that
     * follow.
     */
    internal fun init(paymentNetInstance: IPaymentNetExternal) {
        this.paymentNetInstance = paymentNetInstance
    }

    override suspend fun authorize_0E7RQCE(
        transactionId: String, paymentNonce: String
    ): Result<TapTapTransaction> {
        return paymentNetInstance.authorize_0E7RQCE(transactionId, paymentNonce)
    }

    override suspend fun createTrade_gIAlu_s(createTradeRequestBean: CreateTradeRequestBean): Result<CreateTradeResponseBean> {
        return paymentNetInstance.createTrade_gIAlu_s(createTradeRequestBean)
    }

    override suspend fun queryPayInfo_gIAlu_s(queryInfoRequestBean: TapTapQueryInfoRequestBean): Result<QueryPayInfoResponseBean> {
        return paymentNetInstance.queryPayInfo_gIAlu_s(queryInfoRequestBean)
    }

    override suspend fun getProviderParams_IoAF18A(): Result<ProviderParamsListBean?> {
        return paymentNetInstance.getProviderParams_IoAF18A()
    }

    override suspend fun getPaymentConfig_IoAF18A(): Result<PaymentConfigBean?> {
        return paymentNetInstance.getPaymentConfig_IoAF18A()
    }

    override suspend fun cancel_BWLJW6A(
        merchantId: String?, transactionId: String?, referenceOrderId: String?
    ): Result<TapTapTransaction> {
        return paymentNetInstance.cancel_BWLJW6A(merchantId, transactionId, referenceOrderId)
    }

    override suspend fun confirmPaid_yxL6bBk(
        merchantId: String?,
        transactionId: String?,
        referenceOrderId: String?,
        totalTimeout: Long
    ): Result<TapTapTransaction> {
        // totalTimeout is passed through untouched, so the delegate decides its unit and effect.
        return paymentNetInstance.confirmPaid_yxL6bBk(
            merchantId, transactionId, referenceOrderId, totalTimeout
        )
    }

    override suspend fun refund_BWLJW6A(
        merchantId: String?, transactionId: String?, referenceOrderId: String?
    ): Result<TapTapTransaction> {
        return paymentNetInstance.refund_BWLJW6A(merchantId, transactionId, referenceOrderId)
    }

}
