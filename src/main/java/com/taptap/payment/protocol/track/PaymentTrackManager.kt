/*
 * Debug-logs tracking events, each with a "category" entry of "business" or "technology" added by
 * the trace method that was called.
 */
package com.taptap.payment.protocol.track

import com.taptap.sdk.kit.internal.TapLogger

/** Logs the payment modules' tracking events. */
object PaymentTrackManager {
    private const val TAG = "PaymentTrack"

    fun traceBusiness(event: Map<String, Any?>) = record("business", event)

    fun traceTechnology(event: Map<String, Any?>) = record("technology", event)

    private fun record(category: String, event: Map<String, Any?>) {
        // Map plus builds a new map, leaving the caller's map unchanged; a "category" key already
        // in the event is overwritten.
        TapLogger.logd(TAG, (event + ("category" to category)).toString())
    }
}
