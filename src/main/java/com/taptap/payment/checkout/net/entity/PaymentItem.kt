package com.taptap.payment.checkout.net.entity

import android.os.Parcel
import android.os.Parcelable
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.PaymentException

/** One row of the checkout list. */
sealed interface PaymentItem

/** The product card. */
class ProductEntity(
    val name: String,
    val summary: String?,
    val appIcon: String?,
    var formatPrice: String?,
    var originPrice: String?,
) : PaymentItem, Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        listOf(name, summary, appIcon, formatPrice, originPrice).forEach { dest.writeString(it) }
    }

    companion object CREATOR : Parcelable.Creator<ProductEntity> {
        override fun createFromParcel(source: Parcel) = ProductEntity(
            source.readString().orEmpty(), source.readString(), source.readString(), source.readString(), source.readString()
        )

        override fun newArray(size: Int): Array<ProductEntity?> = arrayOfNulls(size)
    }
}

/** A payment method; one of them is selected. */
class PaymentMethodWrapper(val paymentMethod: PaymentMethodBean, var selected: Boolean = false) : PaymentItem

/** "View all": the methods that the list shows once it is expanded. */
class PaymentViewAllChannelEntity(val hiddenMethods: List<PaymentMethodWrapper>) : PaymentItem

/** The discount, in percent, that the checkout offers. */
class OfferEntity(val offer: Int) : PaymentItem

/** Where a purchase stands. */
sealed class PurchaseStatusEnum {
    object Init : PurchaseStatusEnum()

    object PurchaseProcessing : PurchaseStatusEnum()

    class PurchaseSucceed(
        val transaction: TapTapTransaction,
        val selectedPaymentMethod: PaymentMethodBean?,
    ) : PurchaseStatusEnum()

    class PurchaseError(
        val error: PaymentException,
        val selectedPaymentMethod: PaymentMethodBean?,
    ) : PurchaseStatusEnum()
}
