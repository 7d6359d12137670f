package com.taptap.sdk.update.extension

import android.os.Handler
import android.os.Looper
import com.taptap.sdk.kit.internal.utils.getDip

/** Runs the block on the main thread after the delay. */
fun runOnMainWithDelay(delayMillis: Long, block: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed(block, delayMillis)
}

/** Whole dp to whole pixels at the screen's density. */
fun Float.toPx(): Int = toInt().getDip
