package com.taptap.payment.checkout.net.bean

import com.taptap.payment.protocol.bean.PurchaseInternalBean
import kotlinx.serialization.Serializable

/** An order for one product; extra is the game's account id. */
class CreateOrderRequestBean(val item: String, val extra: String?)

/** The player's paid orders that the game has not finished yet. */
@Serializable
data class UnfinishedOrderListBean(val list: List<PurchaseInternalBean> = emptyList())
