/* Stand-in for the TapTap kit's logger (outside code): writes to Android's log. */
package com.taptap.sdk.kit.internal

import android.util.Log

object TapLogger {
    fun logd(tag: String, message: String?) {
        Log.d(tag, message.orEmpty())
    }

    fun loge(tag: String, message: String? = null, throwable: Throwable? = null) {
        Log.e(tag, message.orEmpty(), throwable)
    }
}
