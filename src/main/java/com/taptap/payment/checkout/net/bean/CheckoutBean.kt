package com.taptap.payment.checkout.net.bean

import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.TapTapPriceBean
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** What the checkout shows for a transaction: the product, the methods and the offer. */
@Serializable
data class CheckoutBean(
    val region: Region = Region(),
    val product: Product,
    val methods: List<PaymentMethodBean> = emptyList(),
    /** The discount in percent, 0 for none. */
    val offer: Int = 0,
) {
    @Serializable
    data class Region(val id: String = "")

    @Serializable
    data class Product(
        val name: String,
        val summary: String? = null,
        @SerialName("app_icon") val appIcon: String? = null,
        val price: TapTapPriceBean,
    )
}

/** The data of a failed answer. */
@Serializable
data class ResultErrorBean(
    val error: String? = null,
    val code: Int? = null,
    val msg: String? = null,
)
