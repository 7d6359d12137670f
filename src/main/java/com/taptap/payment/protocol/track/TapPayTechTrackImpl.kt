package com.taptap.payment.protocol.track

import com.taptap.payment.protocol.track.TapPaymentTechnologyTrack.PaymentDuration
import com.taptap.sdk.servicemanager.annotation.Service

@Service
class TapPayTechTrackImpl : ITapPayTechTrack {
    override fun setPaymentDurationEndType(type: String, message: String) = PaymentDuration.endType(type, message)

    override fun setPaymentDurationOpenUrlTime() = PaymentDuration.openUrlTime()

    override fun setPaymentDurationReturnUrlTime() = PaymentDuration.returnUrlTime()
}
