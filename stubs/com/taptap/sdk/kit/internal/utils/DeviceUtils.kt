/* Stand-in for the TapTap kit's device facts (outside code), read from the running device. */
package com.taptap.sdk.kit.internal.utils

import android.content.Context
import android.content.res.Resources
import android.os.Build

object DeviceUtils {
    fun getDeviceBrand(): String = Build.BRAND.orEmpty()

    fun getDeviceModel(): String = Build.MODEL.orEmpty()

    /** [height, width] of the screen in pixels. */
    fun getDeviceSize(context: Context?): IntArray {
        val metrics = context?.resources?.displayMetrics ?: return intArrayOf(0, 0)
        return intArrayOf(metrics.heightPixels, metrics.widthPixels)
    }
}

/** This many dp in pixels. */
val Int.getDip: Int
    get() = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
