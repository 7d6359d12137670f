package com.taptap.payment.protocol.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** An in-app purchase order as the IAP server reports it. */
@Serializable
data class PurchaseInternalBean(
    @SerialName("order_id") val orderId: String = "",
    @SerialName("transaction_id") val transactionId: String = "",
    @SerialName("goods_open_id") val productId: String = "",
    /** PENDING, PAID, FINISHED or CLOSED. */
    val status: String = "PENDING",
    @SerialName("purchase_token") val purchaseToken: String = "",
    val extra: String? = null,
)

/** The outcome code of an IAP call, with a message for the developer. */
data class TapPaymentResult(val responseCode: Int, val debugMessage: String = "")

object TapPaymentResponseCode {
    const val OK = 0
    const val USER_CANCELED = 1
    const val ITEM_UNAVAILABLE = 4
    const val ERROR = 6
}
