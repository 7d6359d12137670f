package com.taptap.payment.protocol.error

/** A failure outside the payment itself, such as the network, with its error code. */
class OtherException(code: ErrorCode, message: String) : PaymentException(code, message)
