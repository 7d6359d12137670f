/* Stand-in for the TapTap kit's view and value extensions (outside code). */
package com.taptap.sdk.kit.internal.extensions

import android.os.SystemClock
import android.view.View
import com.taptap.sdk.kit.internal.TapTapKit
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/** A click listener that ignores clicks within [interval] ms of the last one it took. */
fun View.setDebounceClickListener(interval: Long = 500, onClick: (View) -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (last == 0L || now - last >= interval) {
            last = now
            onClick(it)
        }
    }
}

/** Whether the TapTap app is installed. */
fun isTapInstalled(): Boolean = try {
    TapTapKit.context.packageManager.getPackageInfo("com.taptap", 0)
    true
} catch (e: Exception) {
    false
}

/** A time in seconds as its date, yyyy-MM-dd. */
fun Long.toDateString(): String = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Date(this * 1000))
