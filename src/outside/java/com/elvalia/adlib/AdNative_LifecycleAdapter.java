/*
 * Forwards lifecycle events to the wrapped AdNative: ON_DESTROY calls its onDestroy, ON_RESUME
 * calls its onResume, and any other event is ignored.
 */
package com.elvalia.adlib;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Generated adapter to dispatch lifecycle calls
 */
public class AdNative_LifecycleAdapter implements GeneratedAdapter {


    public final AdNative adNative;

    public AdNative_LifecycleAdapter(AdNative adNative) {
        this.adNative = adNative;
    }

    @Override
    public void callMethods(LifecycleOwner source, Lifecycle.Event event,
            boolean onAny, MethodCallsLogger helper) {
        boolean hasHelper = helper != null;
        // Neither forwarded method is meant to run on every event, so the any-event pass returns
        // at once.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            // With a helper present the call runs only if the helper approves "onDestroy"; without
            // a helper it runs unconditionally.
            if (!hasHelper || helper.approveCall("onDestroy", 1)) {
                adNative.onDestroy();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasHelper || helper.approveCall("onResume", 1)) {
                adNative.onResume();
            }
            return;
        }
    }
}
