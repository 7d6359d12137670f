/* Stand-in for the TapTap service manager's property delegates (outside code). */
package com.taptap.sdk.servicemanager.utils

import com.taptap.sdk.servicemanager.ServiceManager

object ServiceManagerComponent {
    /** The bound implementation of T; reading it fails when none is bound. */
    inline fun <reified T : ServiceManager.Service> inject(): Lazy<T?> =
        lazy { checkNotNull(ServiceManager.getService(T::class.java)) { "no ${T::class.java.name} bound" } }

    /** The bound implementation of T, or null when none is bound. */
    inline fun <reified T : ServiceManager.Service> injectOrNull(): Lazy<T?> =
        lazy { ServiceManager.getService(T::class.java) }
}
