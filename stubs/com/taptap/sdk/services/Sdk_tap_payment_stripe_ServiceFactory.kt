/*
 * Stand-in for the card-payment (Stripe) module's service factory (outside code, a card billing
 * service that is not served): binds the module's new-card form service and its payment provider.
 */
package com.taptap.sdk.services

import com.taptap.payment.protocol.IPayment
import com.taptap.payment.protocol.IStripeCapacity
import com.taptap.payment.stripe.StripeCapacity
import com.taptap.payment.stripe.StripePayment
import com.taptap.sdk.servicemanager.ServiceManager.Service

class Sdk_tap_payment_stripe_ServiceFactory {
    public fun provide(): Map<Class<out Service>, Set<Class<out Service>>> = mapOf(
        IStripeCapacity::class.java to setOf(StripeCapacity::class.java),
        IPayment::class.java to setOf(StripePayment::class.java),
    )
}
