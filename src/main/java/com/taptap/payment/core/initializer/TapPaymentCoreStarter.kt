package com.taptap.payment.core.initializer

import android.content.Context
import com.taptap.payment.core.net.impl.PaymentNetProxy
import com.taptap.payment.core.net.impl.PaymentSDKNetImpl
import com.taptap.payment.core.payments.PaymentManager
import com.taptap.payment.core.utils.SharedPreferencesHelper
import java.util.UUID

/** Starts the payment core: its network layer, the payment providers and the app's facts. */
object TapPaymentCoreStarter {
    private const val DEVICE_ID_KEY = "deviceId"

    @Volatile
    private var initialized = false

    var packageName: String = ""
        private set

    /** A random id of this install, kept in the payment preferences. */
    var deviceID: String = ""
        private set

    @Synchronized
    fun init(context: Context) {
        if (initialized) return
        packageName = context.packageName
        deviceID = SharedPreferencesHelper.getString(context, DEVICE_ID_KEY, null)
            ?: UUID.randomUUID().toString().also {
                SharedPreferencesHelper.putStringWithApplying(context, DEVICE_ID_KEY, it)
            }
        PaymentNetProxy.init(PaymentSDKNetImpl())
        initialized = true
        PaymentManager.init(context)
    }

    fun hasInit(): Boolean = initialized
}
