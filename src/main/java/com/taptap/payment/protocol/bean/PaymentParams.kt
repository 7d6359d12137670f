package com.taptap.payment.protocol.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/** What a provider adds to a trade: device data and the URL that the payment returns to. */
@Serializable
data class TradeCreationParams(
    @SerialName("device_data") val deviceData: String?,
    @SerialName("return_url") val returnUrl: String?,
)

/** What PaymentManager hands a provider to process a transaction. */
data class ProcessPaymentParamsBean(
    val paymentMethod: String,
    val paymentMethodType: PaymentMethodBean.Type?,
    val methodParams: JsonElement?,
    val providerParams: JsonElement?,
)

/** The provider parameters of a transaction, one type per provider. */
class ProviderParamsBean {
    @Serializable
    data class AlipayCN(
        @SerialName("order_str") val orderStr: String? = null,
        @SerialName("order_url") val orderUrl: String? = null,
    )

    @Serializable
    data class WechatApp(
        @SerialName("app_id") val appId: String? = null,
        @SerialName("partner_id") val partnerId: String? = null,
        @SerialName("prepay_id") val prepayId: String? = null,
        @SerialName("nonce_str") val nonceStr: String? = null,
        val timestamp: String? = null,
        @SerialName("package") val packageValue: String? = null,
        val sign: String? = null,
        val error: String? = null,
    ) {
        /** Whether every field that WeChat's pay request needs is there. */
        fun dataAvailable(): Boolean = listOf(appId, partnerId, prepayId, nonceStr, timestamp, packageValue, sign)
            .none { it.isNullOrEmpty() }
    }

    @Serializable
    data class WechatH5(
        @SerialName("normal_url") val normalUrl: String? = null,
        val error: String? = null,
    )

    @Serializable
    data class Generic(
        @SerialName("open_url") val url: String? = null,
        val error: String? = null,
        @SerialName("auth_code_field") val authCodeField: String? = null,
    )
}

/** Each provider's own parameters from the payment server. */
@Serializable
data class ProviderParamsListBean(val list: List<ProviderParamsBean> = emptyList()) {
    @Serializable
    data class ProviderParamsBean(val provider: String, val params: Params) {
        @Serializable
        data class Params(val values: JsonObject = JsonObject(emptyMap()))
    }
}
