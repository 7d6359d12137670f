package com.taptap.payment.protocol.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** A payment transaction as the payment server reports it. */
@Serializable
data class TapTapTransaction(
    @SerialName("billing_provider_transaction") val billingProviderTransaction: String? = null,
    @SerialName("transaction_id") val transactionId: String = "",
    @SerialName("reference_order_id") val referenceOrderId: String? = null,
    val status: TransactionState = TransactionState.UNKNOWN,
    val method: PaymentMethodBean? = null,
    val price: TapTapPriceBean? = null,
    @SerialName("business_type") val businessType: PaymentBusinessType? = null,
    val description: String? = null,
    val extra: String? = null,
) {
    @Serializable
    enum class TransactionState(val code: Int) {
        UNKNOWN(0),
        PENDING(1),
        PROCESSING(2),
        SUCCESS(3),
        FAILED(4),
        CANCELED(5),
        REFUNDED(6),
    }
}

/** An amount in minor units with its currency. */
@Serializable
data class TapTapPriceBean(
    val amount: String,
    val currency: String,
)

@Serializable
enum class PaymentBusinessType {
    DEFAULT,
    IAP,
}

/** A way to pay, as the checkout offers it. */
@Serializable
data class PaymentMethodBean(
    val method: String,
    val type: Type? = null,
    val provider: String? = null,
    val text: String? = null,
    val icon: String? = null,
    val activated: Boolean = true,
    @SerialName("method_hash") val methodHash: String? = null,
) {
    /** The card details that a new-card form adds to the payment. */
    @kotlinx.serialization.Transient
    var stripeNewCardParams: JsonElement? = null

    @Serializable
    enum class Type {
        CHECKOUT_PAYMENT,
        AUTO_DEBIT_ADD,
        AUTO_DEBIT_PAY,
    }
}
