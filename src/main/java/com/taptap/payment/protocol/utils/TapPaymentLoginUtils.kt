package com.taptap.payment.protocol.utils

import com.taptap.sdk.login.TapTapLogin

/** The signed-in TapTap account that purchases belong to. */
object TapPaymentLoginUtils {
    val openId: String
        get() = TapTapLogin.getCurrentTapAccount()?.openId.orEmpty()
}
