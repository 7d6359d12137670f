package com.taptap.payment.protocol

import com.taptap.sdk.servicemanager.ServiceManager

/** The app facts that payment providers need from the payment core. */
interface ITapSDKManager : ServiceManager.Service {
    val packageName: String

    fun getDeviceID(): String
}
