/*
 * Returns a new map in which IPayment maps to a set holding WechatPayment, its implementation
 * class.
 */
package com.taptap.sdk.services

import com.taptap.payment.protocol.IPayment
import com.taptap.payment.wechat.WechatPayment
import com.taptap.sdk.servicemanager.ServiceManager.Service

class Sdk_tap_payment_wechat_ServiceFactory {
    public fun provide(): Map<Class<out Service>, Set<Class<out Service>>> = mutableMapOf<Class<out Service>, Set<Class<out Service>>>().apply {
        // The key is absent on this fresh map, so the set holds only WechatPayment.
        this[IPayment::class.java] = (this[IPayment::class.java] ?: setOf()) + setOf(WechatPayment::class.java)
    }
}
