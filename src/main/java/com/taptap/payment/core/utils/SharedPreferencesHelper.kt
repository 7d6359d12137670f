/*
 * Reads and writes strings in one private preferences file, which is looked up on each call. A
 * write with apply can be read back at once, while the disk write happens in the background.
 */
package com.taptap.payment.core.utils

import android.content.Context

/** The payment core's own preferences. */
object SharedPreferencesHelper {
    private const val FILE = "tap_payment_core"

    fun getString(context: Context, key: String, defaultValue: String?): String? =
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, defaultValue)

    fun putStringWithApplying(context: Context, key: String, value: String) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }
}
