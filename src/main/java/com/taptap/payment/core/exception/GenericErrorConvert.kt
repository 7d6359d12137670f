package com.taptap.payment.core.exception

import android.content.Context
import com.taptap.payment.core.R

/** Turns a generic provider's error code into the message that the player sees. */
object GenericErrorConvert {
    fun explain(context: Context?, error: String): String {
        val id = when (error) {
            "network_error" -> R.string.page_purchase_on_network_error
            else -> R.string.page_purchase_on_payment_failed
        }
        return context?.getString(id) ?: error
    }
}
