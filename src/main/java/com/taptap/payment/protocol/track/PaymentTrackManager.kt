package com.taptap.payment.protocol.track

import com.taptap.sdk.kit.internal.TapLogger
import java.util.concurrent.CopyOnWriteArrayList

/** Collects the payment modules' tracking events and logs each one. */
object PaymentTrackManager {
    private const val TAG = "PaymentTrack"

    /** Every event traced in this process, oldest first, with its "category". */
    val events: MutableList<Map<String, Any?>> = CopyOnWriteArrayList()

    fun traceBusiness(event: Map<String, Any?>) = record("business", event)

    fun traceTechnology(event: Map<String, Any?>) = record("technology", event)

    private fun record(category: String, event: Map<String, Any?>) {
        val tagged = event + ("category" to category)
        events.add(tagged)
        TapLogger.logd(TAG, tagged.toString())
    }
}
