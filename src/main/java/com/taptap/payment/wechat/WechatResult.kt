package com.taptap.payment.wechat

import com.tencent.mm.opensdk.modelbase.BaseResp

/** How the WeChat screens hand a payment's outcome back to WechatPayment. */
interface WechatResultInternalCallback {
    /** result is null when the payment went through. */
    fun onResult(result: Throwable?)
}

internal var wechatResultCallback: WechatResultInternalCallback? = null
    private set

internal fun setWechatResultCallback(callback: WechatResultInternalCallback) {
    wechatResultCallback = callback
}

/** What WeChat answers to a pay request. */
interface WechatPayResultCallback {
    fun onResponse(baseResp: BaseResp?)
}

/** Passes WeChat's answers to the pay screen that waits for one. */
object WechatHandler {
    /** The ext data that this module's pay requests carry. */
    const val PAY_EXT_DATA = "taptap_payment_wechat_pay_ext_data"

    private var callback: WechatPayResultCallback? = null

    fun register(callback: WechatPayResultCallback) {
        this.callback = callback
    }

    fun unRegister() {
        callback = null
    }

    fun isPaymentWechatPay(extData: String): Boolean = extData == PAY_EXT_DATA

    fun sendPayResult(baseResp: BaseResp?) {
        callback?.onResponse(baseResp)
    }
}
