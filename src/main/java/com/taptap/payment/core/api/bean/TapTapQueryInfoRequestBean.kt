package com.taptap.payment.core.api.bean

import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.TradeCreationParams
import kotlinx.serialization.json.JsonElement

/** Finds an existing transaction to pay, with the method chosen for it. */
class TapTapQueryInfoRequestBean(
    val transactionId: String,
    val method: String?,
    val methodType: PaymentMethodBean.Type?,
    val methodHash: String?,
    val methodParams: JsonElement?,
) {
    var tradePaymentParams: TradeCreationParams? = null
}
