/*
 * Holds one checkout business event and flattens it for the tracker: JSON parts become strings,
 * and absent optional parts stay as keys with null values.
 */
package com.taptap.payment.checkout.track

import org.json.JSONObject

/** One business tracking event of the checkout. */
class EventTrackingData(
    val event: String,
    val context: JSONObject,
    val page: String? = null,
    val id: String? = null,
    val properties: JSONObject? = null,
    val extra: JSONObject? = null,
) {
    fun toMap(): Map<String, Any?> = mapOf(
        "event" to event,
        "context" to context.toString(),
        "page" to page,
        "id" to id,
        "properties" to properties?.toString(),
        "extra" to extra?.toString(),
    )
}
