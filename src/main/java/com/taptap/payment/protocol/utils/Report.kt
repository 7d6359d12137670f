package com.taptap.payment.protocol.utils

import com.taptap.payment.protocol.track.PaymentTrackManager

/** Traces an unexpected failure of the payment modules. */
fun report(throwable: Throwable) {
    PaymentTrackManager.traceTechnology(
        mapOf("action" to "exception", "exception" to throwable.javaClass.name, "message" to throwable.message)
    )
}
