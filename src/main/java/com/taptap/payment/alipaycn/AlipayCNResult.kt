package com.taptap.payment.alipaycn

/** How the Alipay screens hand a payment's outcome back to AlipayCNPayment. */
interface AlipayCNResultInternalCallback {
    /** result is null when the payment went through. */
    fun onResult(result: Throwable?)
}

internal var alipayCNResultCallback: AlipayCNResultInternalCallback? = null
