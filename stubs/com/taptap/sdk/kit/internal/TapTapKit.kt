/*
 * Stand-in for the TapTap kit's core (outside code): the application context and the TapTap
 * server base URL, which the app hands in from its settings.
 */
package com.taptap.sdk.kit.internal

import android.app.Application
import android.content.Context
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker

object TapTapKit {
    lateinit var context: Context
        private set

    /** The base URL of the TapTap servers that TapHttp calls. */
    var serverUrl: String = ""
        private set

    private var rnd = false

    fun init(application: Application, serverUrl: String, rnd: Boolean = false) {
        context = application
        this.serverUrl = serverUrl
        this.rnd = rnd
        TapActivityLifecycleTracker.init(application)
    }

    /** Whether the kit runs against the TapTap test environment. */
    fun isRND(): Boolean = rnd
}
