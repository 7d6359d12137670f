/*
 * Gives payment providers the app's package name and install device id through the service
 * manager; both are empty strings until TapPaymentCoreStarter.init has run.
 */
package com.taptap.payment.core.initializer

import com.taptap.payment.protocol.ITapSDKManager
import com.taptap.sdk.servicemanager.annotation.Service

@Service
class TapSDKManager : ITapSDKManager {
    override val packageName: String
        get() = TapPaymentCoreStarter.packageName

    override fun getDeviceID(): String = TapPaymentCoreStarter.deviceID
}
