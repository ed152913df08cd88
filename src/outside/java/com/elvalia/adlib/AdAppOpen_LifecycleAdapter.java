/*
 * Forwards lifecycle events to the wrapped AdAppOpen: ON_START calls its onStart, ON_STOP calls
 * its onStop, and every other event is ignored.
 */
package com.elvalia.adlib;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Generated adapter to dispatch lifecycle calls
 */
public class AdAppOpen_LifecycleAdapter implements GeneratedAdapter {


    public final AdAppOpen adAppOpen;

    public AdAppOpen_LifecycleAdapter(AdAppOpen adAppOpen) {
        this.adAppOpen = adAppOpen;
    }

    @Override
    public void callMethods(LifecycleOwner source, Lifecycle.Event event,
            boolean onAny, MethodCallsLogger helper) {
        boolean hasHelper = helper != null;
        // Neither forwarded method reacts to every event, so the any-event pass does nothing.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // When a helper is supplied it must approve the named call before it runs; with no
            // helper the method always runs.
            if (!hasHelper || helper.approveCall("onStart", 1)) {
                adAppOpen.onStart();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasHelper || helper.approveCall("onStop", 1)) {
                adAppOpen.onStop();
            }
            return;
        }
    }
}
