/*
 * Builds each dialog event as a map of action, page and, for clicks, the button, and writes it to
 * the debug log under one tag.
 */
package com.taptap.sdk.update.internal

import com.taptap.sdk.kit.internal.TapLogger

/** The update dialogs' view and click events, each logged. */
internal object UpdateTracker {
    private const val TAG = "UpdateTrack"

    fun trackView(page: String) = track(mapOf("action" to "view", "page" to page))

    fun trackClick(page: String, button: String) = track(mapOf("action" to "click", "page" to page, "button" to button))

    private fun track(event: Map<String, String>) {
        TapLogger.logd(TAG, event.toString())
    }
}
