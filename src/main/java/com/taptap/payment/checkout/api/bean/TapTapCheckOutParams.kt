/*
 * Carries a checkout's transaction id with its optional reference order id and merchant id between
 * components as a Parcelable.
 */
package com.taptap.payment.checkout.api.bean

import android.os.Parcel
import android.os.Parcelable

/** The transaction that a checkout pays. */
class TapTapCheckOutParams(
    val transactionId: String,
    val referenceOrderId: String?,
    val merchantId: String?,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(transactionId)
        dest.writeString(referenceOrderId)
        dest.writeString(merchantId)
    }

    companion object CREATOR : Parcelable.Creator<TapTapCheckOutParams> {
        /**
         * Reads in the order writeToParcel wrote; a null transaction id comes back as an empty
         * string because the property is non-null.
         */
        override fun createFromParcel(source: Parcel) =
            TapTapCheckOutParams(source.readString().orEmpty(), source.readString(), source.readString())

        override fun newArray(size: Int): Array<TapTapCheckOutParams?> = arrayOfNulls(size)
    }
}
