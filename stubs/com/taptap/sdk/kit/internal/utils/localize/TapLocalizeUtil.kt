/* Stand-in for the TapTap kit's localisation (outside code): screens use the app's own locale. */
package com.taptap.sdk.kit.internal.utils.localize

import android.content.Context

object TapLocalizeUtil {
    fun wrapperContext(context: Context): Context = context
}
