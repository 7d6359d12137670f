package com.taptap.payment.iap.api.bean

import com.taptap.payment.protocol.bean.PurchaseInternalBean
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A product that the game sells through TapTap; the price in fen. */
@Serializable
data class ProductDetails(
    @SerialName("product_id") val productId: String,
    val name: String = "",
    val description: String = "",
    val price: String = "",
    val currency: String = "CNY",
)

@Serializable
data class ProductDetailListBean(val list: List<ProductDetails> = emptyList())

/** A purchase: purchaseState is 1 once paid, 0 before. */
class Purchase(bean: PurchaseInternalBean) {
    val orderId: String = bean.orderId
    val productId: String = bean.productId
    val purchaseToken: String = bean.purchaseToken
    val purchaseState: Int = if (bean.status == "PAID" || bean.status == "FINISHED") 1 else 0

    override fun toString(): String = "Purchase(orderId=$orderId, productId=$productId, state=$purchaseState)"
}
