/*
 * Builds a map from three service interfaces to their implementation classes: TapSDKManager,
 * IPayNetReqDefaultImpl and GenericPayment, each held in a set.
 */
package com.taptap.sdk.services

import com.taptap.payment.core.initializer.TapSDKManager
import com.taptap.payment.core.net.impl.IPayNetReqDefaultImpl
import com.taptap.payment.core.payments.GenericPayment
import com.taptap.payment.protocol.INetReq
import com.taptap.payment.protocol.IPayment
import com.taptap.payment.protocol.ITapSDKManager
import com.taptap.sdk.servicemanager.ServiceManager.Service

class Sdk_tap_payment_core_ServiceFactory {
    /**
     * Each key appears once, so every set ends up holding a single class.
     */
    public fun provide(): Map<Class<out Service>, Set<Class<out Service>>> = mutableMapOf<Class<out Service>, Set<Class<out Service>>>().apply {
        this[ITapSDKManager::class.java] = (this[ITapSDKManager::class.java] ?: setOf()) + setOf(TapSDKManager::class.java)
        this[INetReq::class.java] = (this[INetReq::class.java] ?: setOf()) + setOf(IPayNetReqDefaultImpl::class.java)
        // The alipaycn and wechat factories also register IPayment, but each provide() builds its
        // own map, so their sets do not combine here.
        this[IPayment::class.java] = (this[IPayment::class.java] ?: setOf()) + setOf(GenericPayment::class.java)
    }
}
