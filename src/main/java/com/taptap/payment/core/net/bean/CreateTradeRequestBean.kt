/*
 * Builds the create-trade request by copying the payment's fields from payInfo and adding the
 * provider's device data and return URL. payInfo's activity and methodParams are not copied into
 * it.
 */
package com.taptap.payment.core.net.bean

import com.taptap.payment.core.api.bean.TapTapPayInfoBean
import com.taptap.payment.protocol.bean.PaymentBusinessType
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.TapTapPriceBean
import com.taptap.payment.protocol.bean.TradeCreationParams

/** The create-trade request: the payment and what its provider adds. */
class CreateTradeRequestBean(payInfo: TapTapPayInfoBean, params: TradeCreationParams?) {
    val merchantId: String? = payInfo.merchantId
    val referenceOrderId: String? = payInfo.referenceOrderId
    val type: PaymentBusinessType = payInfo.businessType
    val method: String = payInfo.method
    val methodType: PaymentMethodBean.Type = payInfo.methodType
    val price: TapTapPriceBean = payInfo.price
    val description: String? = payInfo.description
    val extra: String? = payInfo.extra
    val methodHash: String? = payInfo.methodHash
    /**
     * Both provider fields are null when the provider adds nothing, that is, when params is null.
     */
    val deviceData: String? = params?.deviceData
    val paramsReturnUrl: String? = params?.returnUrl
}
