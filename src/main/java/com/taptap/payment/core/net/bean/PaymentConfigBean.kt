package com.taptap.payment.core.net.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Which provider serves each payment method (keys in lower case). */
@Serializable
data class PaymentConfigBean(val methods: Map<String, ProviderInfo> = emptyMap()) {
    @Serializable
    data class ProviderInfo(
        val provider: String,
        @SerialName("is_generic") val isGeneric: Boolean = false,
    )
}
