package com.taptap.sdk.update.extension

import android.content.res.Resources
import android.os.Handler
import android.os.Looper

/** Runs the block on the main thread after the delay. */
fun runOnMainWithDelay(delayMillis: Long, block: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed(block, delayMillis)
}

/** Dp to whole pixels at the screen's density. */
fun Float.toPx(): Int = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
