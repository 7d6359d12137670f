/*
 * Shows the product block at the top of checkout: app icon, summary, product name, current price
 * and, when present, a struck-through original price. init inflates the layout into this
 * FrameLayout, and the child views are found lazily on first access, so they resolve only after
 * that inflation. update fills everything from a ProductEntity. updatePrice changes only the two
 * price texts and is also called on its own for price-only refreshes.
 */
package com.taptap.payment.checkout.page.checkout.adapter

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView

import coil.load

import com.taptap.payment.checkout.R
import com.taptap.payment.checkout.net.entity.ProductEntity
import com.taptap.payment.checkout.page.widget.setCornerRadius
import com.taptap.payment.checkout.utils.DensityUtils

class PaymentProductDetailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val originPriceView: AppCompatTextView by lazy {
        findViewById(R.id.origin_price)
    }
    private val appNameView: AppCompatTextView by lazy {
        findViewById(R.id.app_name)
    }
    private val iconView: ImageView by lazy {
        findViewById(R.id.icon)
    }
    private val productNameView: AppCompatTextView by lazy {
        findViewById(R.id.product_name)
    }
    private val realPriceView: AppCompatTextView by lazy {
        findViewById(R.id.real_price)
    }

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.tc_payment_product_detail_item, this, true)

        // originPriceView is first touched here, after inflation, so its lazy lookup finds the
        // inflated child.
        with(originPriceView.paint) {
            // Assigning flags replaces all paint flags with strike-through alone, so anti-aliasing
            // is turned back on next.
            flags = Paint.STRIKE_THRU_TEXT_FLAG
            isAntiAlias = true
        }

        // Set in code because the adapter creates this view directly rather than inflating it with
        // a parent; the result fills the width and wraps the height.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        iconView.let {
            it.setCornerRadius(DensityUtils.dpToPx(12f))
        }
    }

    fun update(productEntity: ProductEntity) {
        appNameView.text = productEntity.summary
        // A null or empty appIcon hides the icon instead of starting a load.
        if (TextUtils.isEmpty(productEntity.appIcon)) {
            iconView.visibility = View.GONE
        } else {
            iconView.visibility = View.VISIBLE
            iconView.load(productEntity.appIcon ?: "") {
                crossfade(true)
            }
        }
        productNameView.text = productEntity.name
        updatePrice(productEntity.formatPrice, productEntity.originPrice)
    }

    fun updatePrice(price: String?, originPrice: String?) {
        realPriceView.text = price
        // A null or empty originPrice hides the struck-through view; notifyPrice passes null when
        // discountRate is 0.
        if (TextUtils.isEmpty(originPrice)) {
            this.originPriceView.visibility = View.GONE
        } else {
            this.originPriceView.visibility = View.VISIBLE
            this.originPriceView.text = originPrice
        }
    }
}
