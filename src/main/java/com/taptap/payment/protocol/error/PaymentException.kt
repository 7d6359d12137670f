/*
 * A payment failure with an ErrorCode, printed with its subclass name, code and message.
 */
package com.taptap.payment.protocol.error

open class PaymentException(val code: ErrorCode, message: String) : Exception(message) {
    override fun toString(): String = "${javaClass.simpleName}(code=$code, message=$message)"
}
