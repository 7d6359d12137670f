/*
 * Stand-in for the card-payment (Stripe) module's services (outside code, a card billing service
 * that is not served): hands out its new-card form.
 */
package com.taptap.payment.stripe

import com.taptap.payment.protocol.INewCreditCardWidget
import com.taptap.payment.protocol.IStripeCapacity

class StripeCapacity : IStripeCapacity {
    override fun getNewCreditCardWidget(): INewCreditCardWidget = StripeNewCardWidget()
}
