/*
 * Implements both Application.ActivityLifecycleCallbacks and LifecycleObserver, but none of the
 * activity callbacks does any work. Only onAppBackgrounded, bound to ON_STOP by its annotation,
 * has a body.
 */
package com.elvalia.adlib

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class AdlibProcessAndActivityLifecycle : Application.ActivityLifecycleCallbacks,
    LifecycleObserver {

    /**
     * Each override returns Unit directly, so registering this object for activity events adds no
     * behavior.
     */
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityResumed(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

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
