package com.taptap.payment.core.api.bean

import android.app.Activity
import com.taptap.payment.protocol.bean.PaymentBusinessType
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.TapTapPriceBean
import kotlinx.serialization.json.JsonElement

/** A payment to create and pay: who pays, with which method, for what. */
class TapTapPayInfoBean(
    val activity: Activity,
    val merchantId: String?,
    val referenceOrderId: String?,
    val businessType: PaymentBusinessType,
    val method: String,
    val methodType: PaymentMethodBean.Type,
    val methodHash: String?,
    val methodParams: JsonElement?,
    val price: TapTapPriceBean,
    val description: String?,
    val extra: String?,
)
