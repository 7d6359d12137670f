/*
 * Builds a fresh map that registers AlipayCNPayment as one implementation class of IPayment, keyed
 * by the interface class.
 */
package com.taptap.sdk.services

import com.taptap.payment.alipaycn.AlipayCNPayment
import com.taptap.payment.protocol.IPayment
import com.taptap.sdk.servicemanager.ServiceManager.Service

class Sdk_tap_payment_alipaycn_ServiceFactory {
    public fun provide(): Map<Class<out Service>, Set<Class<out Service>>> = mutableMapOf<Class<out Service>, Set<Class<out Service>>>().apply {
        // Appends to any existing set; on this new map the key is absent, so the set is empty.
        this[IPayment::class.java] = (this[IPayment::class.java] ?: setOf()) + setOf(AlipayCNPayment::class.java)
    }
}
