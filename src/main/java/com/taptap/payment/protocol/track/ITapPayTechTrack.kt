package com.taptap.payment.protocol.track

import com.taptap.sdk.servicemanager.ServiceManager

/** The payment-duration tracking that provider modules reach through the service manager. */
interface ITapPayTechTrack : ServiceManager.Service {
    fun setPaymentDurationEndType(endType: String, endReason: String)

    fun setPaymentDurationOpenUrlTime()

    fun setPaymentDurationReturnUrlTime()
}
