/*
 * Converts dp to pixels using the system-wide display density.
 */
package com.taptap.payment.checkout.utils

import android.content.res.Resources

object DensityUtils {
    fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
}
