package com.taptap.payment.core.payments

/** How GenericActivity hands the outcome of a generic payment back to GenericPayment. */
interface GenericResultInternalCallback {
    /** throwable is null when the payment went through. */
    fun onResult(throwable: Throwable?)
}

internal var genericResultCallback: GenericResultInternalCallback? = null
    private set

internal fun setGenericResultCallback(callback: GenericResultInternalCallback) {
    genericResultCallback = callback
}
