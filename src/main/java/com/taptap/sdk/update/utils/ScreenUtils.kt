/*
 * Width is read from index 1 and height from index 0 of the device size array.
 */
package com.taptap.sdk.update.utils

import android.content.Context
import com.taptap.sdk.kit.internal.utils.DeviceUtils

fun getScreenWidth(context: Context): Int = DeviceUtils.getDeviceSize(context)[1]

fun getScreenHeight(context: Context): Int = DeviceUtils.getDeviceSize(context)[0]
