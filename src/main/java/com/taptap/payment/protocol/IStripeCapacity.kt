package com.taptap.payment.protocol

import com.taptap.sdk.servicemanager.ServiceManager

/** The card-payment module's services; that module is not part of this app. */
interface IStripeCapacity : ServiceManager.Service {
    fun getNewCreditCardWidget(): INewCreditCardWidget?
}
