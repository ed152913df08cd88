package com.elvalia.adlib

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * Implements both interfaces, so one instance can act as activity lifecycle callbacks and as a
 * lifecycle observer.
 */
class AdlibProcessAndActivityLifecycle : Application.ActivityLifecycleCallbacks,
    LifecycleObserver {

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    /**
     * The resumed, paused and stopped hooks throw for any activity class with a canonical name.
     * Anonymous and local classes have none and pass.
     */
    override fun onActivityResumed(activity: Activity) {
        if (activity.javaClass.canonicalName != null) throw NullPointerException()
    }

    override fun onActivityPaused(activity: Activity) {
        if (activity.javaClass.canonicalName != null) throw NullPointerException()
    }

    override fun onActivityStopped(activity: Activity) {
        if (activity.javaClass.canonicalName != null) throw NullPointerException()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit

    /**
     * Called when app goes to background.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        val state = ActivityState.STABLE
    }
}
