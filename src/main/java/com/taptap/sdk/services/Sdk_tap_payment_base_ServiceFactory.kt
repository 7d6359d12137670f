/*
 * Returns a one-entry map that binds ITapPayTechTrack to TapPayTechTrackImpl, as a set of
 * implementation classes keyed by the interface class.
 */
package com.taptap.sdk.services

import com.taptap.payment.protocol.track.ITapPayTechTrack
import com.taptap.payment.protocol.track.TapPayTechTrackImpl
import com.taptap.sdk.servicemanager.ServiceManager.Service

class Sdk_tap_payment_base_ServiceFactory {
    public fun provide(): Map<Class<out Service>, Set<Class<out Service>>> = mutableMapOf<Class<out Service>, Set<Class<out Service>>>().apply {
        // The key is absent on this fresh map, so the resulting set holds only
        // TapPayTechTrackImpl.
        this[ITapPayTechTrack::class.java] = (this[ITapPayTechTrack::class.java] ?: setOf()) + setOf(TapPayTechTrackImpl::class.java)
    }
}
