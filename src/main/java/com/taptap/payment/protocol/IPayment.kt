package com.taptap.payment.protocol

import android.app.Activity
import com.taptap.payment.protocol.bean.ProcessPaymentParamsBean
import com.taptap.payment.protocol.bean.ProviderParamsListBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.bean.TradeCreationParams
import com.taptap.sdk.servicemanager.ServiceManager

/** A payment provider: PaymentManager routes each payment method to one by its provider name. */
interface IPayment : ServiceManager.Service {
    val provider: String

    /** The activity that the next payment runs from. */
    fun register(activity: Activity) {}

    /** Called before each payment that this provider processes. */
    fun preparePayment() {}

    /** What the provider adds to the trade when it is created or queried. */
    suspend fun getTradeCreationParams(): TradeCreationParams? = null

    suspend fun processPayment(
        transaction: TapTapTransaction,
        processInfo: ProcessPaymentParamsBean
    ): Result<TapTapTransaction?>

    /** The provider's parameters from the payment server. */
    fun setParams(params: ProviderParamsListBean.ProviderParamsBean.Params) {}
}
