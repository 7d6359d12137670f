package com.taptap.payment.checkout.net.convert

import com.taptap.payment.checkout.net.bean.CheckoutBean
import com.taptap.payment.checkout.net.entity.OfferEntity
import com.taptap.payment.checkout.net.entity.PaymentItem
import com.taptap.payment.checkout.net.entity.PaymentMethodWrapper
import com.taptap.payment.checkout.net.entity.PaymentViewAllChannelEntity
import com.taptap.payment.checkout.net.entity.ProductEntity

/**
 * The checkout list: the product card, the offer when there is one, the first methods (the first
 * active one selected) and "view all" for the rest.
 */
object PaymentCheckOutResponseConvert {
    const val VISIBLE_METHODS = 3

    fun convert(bean: CheckoutBean): List<PaymentItem> {
        val price = bean.product.price
        val items = mutableListOf<PaymentItem>(
            ProductEntity(bean.product.name, bean.product.summary, bean.product.appIcon, price.formatPrice,
                if (price.discountRate == 0) null else price.originalPrice)
        )
        if (bean.offer > 0) items.add(OfferEntity(bean.offer))
        val methods = bean.methods.map { PaymentMethodWrapper(it) }
        methods.firstOrNull { it.paymentMethod.activated }?.selected = true
        items.addAll(methods.take(VISIBLE_METHODS))
        if (methods.size > VISIBLE_METHODS) items.add(PaymentViewAllChannelEntity(methods.drop(VISIBLE_METHODS)))
        return items
    }
}
