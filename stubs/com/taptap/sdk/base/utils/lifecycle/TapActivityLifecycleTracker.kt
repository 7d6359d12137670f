/*
 * Stand-in for the TapTap base library's lifecycle tracker (outside code): reports the app going
 * to the background when its last started activity stops, and back to the foreground when one
 * starts again, from the application's real activity callbacks.
 */
package com.taptap.sdk.base.utils.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

interface TapActivityLifecycleCallbacks {
    fun onForeground(context: Context) {}

    fun onBackground(context: Context) {}
}

object TapActivityLifecycleTracker {
    private val callbacks = CopyOnWriteArrayList<TapActivityLifecycleCallbacks>()
    private var application: Application? = null
    private var started = 0

    private val activityCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            if (started++ == 0) callbacks.forEach { it.onForeground(activity) }
        }

        override fun onActivityStopped(activity: Activity) {
            if (started > 0 && --started == 0) callbacks.forEach { it.onBackground(activity) }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    @Synchronized
    fun init(application: Application) {
        if (this.application === application) return
        this.application?.unregisterActivityLifecycleCallbacks(activityCallbacks)
        this.application = application
        started = 0
        application.registerActivityLifecycleCallbacks(activityCallbacks)
    }

    fun registerActivityLifecycleCallbacks(callback: TapActivityLifecycleCallbacks) {
        callbacks.add(callback)
    }

    fun unregisterActivityLifecycleCallbacks(callback: TapActivityLifecycleCallbacks) {
        callbacks.remove(callback)
    }
}
