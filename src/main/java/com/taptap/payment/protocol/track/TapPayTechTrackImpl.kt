/*
 * Forwards each service call to the matching PaymentDuration step, which lets provider modules
 * stamp the URL open and return times and end the current payment's timing.
 */
package com.taptap.payment.protocol.track

import com.taptap.payment.protocol.track.TapPaymentTechnologyTrack.PaymentDuration
import com.taptap.sdk.servicemanager.annotation.Service

@Service
class TapPayTechTrackImpl : ITapPayTechTrack {
    override fun setPaymentDurationEndType(endType: String, endReason: String) = PaymentDuration.endType(endType, endReason)

    override fun setPaymentDurationOpenUrlTime() = PaymentDuration.openUrlTime()

    override fun setPaymentDurationReturnUrlTime() = PaymentDuration.returnUrlTime()
}
