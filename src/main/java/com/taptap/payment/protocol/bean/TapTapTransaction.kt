/*
 * Serializable beans that the payment server and modules exchange. Every TapTapTransaction field
 * has a default, so a partial answer still decodes, with status UNKNOWN when it is missing.
 * PaymentMethodBean goes through a Parcel as its own JSON string. Its transient card params are
 * not part of that string and are lost in the round trip.
 */
package com.taptap.payment.protocol.bean

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.Json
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
    /**
     * kotlinx.serialization writes these constants by name; code is not used in the JSON.
     */
    @Serializable
    enum class TransactionState(val code: Int) {
        /**
         * Used when the answer has no status.
         */
        UNKNOWN(0),
        PENDING(1),
        PROCESSING(2),
        /**
         * The only state that confirmTransaction counts as paid.
         */
        SUCCESS(3),
        FAILED(4),
        CANCELED(5),
        REFUNDED(6),
    }
}

/** An amount in minor units with its currency. */
@Serializable
data class TapTapPriceBean @JvmOverloads constructor(
    val amount: String,
    val currency: String,
    @SerialName("format_price") val formatPrice: String? = null,
    @SerialName("original_price") val originalPrice: String? = null,
    @SerialName("discount_rate") val discountRate: Int = 0,
)

@Serializable
enum class PaymentBusinessType {
    /**
     * Serialized by name, like IAP.
     */
    DEFAULT,
    IAP,
}

/** A way to pay, as the checkout offers it; parcelled as its JSON. */
@Serializable
data class PaymentMethodBean(
    val method: String,
    val type: Type? = null,
    val provider: String? = null,
    val text: String? = null,
    val icon: String? = null,
    val activated: Boolean = true,
    @SerialName("method_hash") val methodHash: String? = null,
) : Parcelable {
    /** The card details that a new-card form adds to the payment. */
    @Transient
    var stripeNewCardParams: JsonElement? = null

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Encodes with the default Json, so the transient stripeNewCardParams is left out and
        // reads back as null.
        dest.writeString(Json.encodeToString(serializer(), this))
    }

    companion object CREATOR : Parcelable.Creator<PaymentMethodBean> {
        /**
         * Unknown keys are ignored when decoding, so newer fields do not break unparcelling.
         */
        private val json = Json { ignoreUnknownKeys = true }

        /**
         * Decodes the string that writeToParcel wrote; a malformed string throws from the decoder.
         */
        override fun createFromParcel(source: Parcel): PaymentMethodBean =
            json.decodeFromString(serializer(), source.readString().orEmpty())

        override fun newArray(size: Int): Array<PaymentMethodBean?> = arrayOfNulls(size)
    }

    /**
     * Serialized by name; a method with no type in the JSON gets a null type.
     */
    @Serializable
    enum class Type {
        CHECKOUT_PAYMENT,
        AUTO_DEBIT_ADD,
        AUTO_DEBIT_PAY,
    }
}
