package com.taptap.payment.protocol

import android.content.Context
import kotlinx.serialization.json.JsonElement

/** A new-card form of the card-payment module. */
interface INewCreditCardWidget {
    fun getView(context: Context): Any?

    fun validateAllFields(): Boolean

    fun getCreditCardParams(): JsonElement?

    fun setCardValidCallback(callback: (Boolean) -> Unit)
}
