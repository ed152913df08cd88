/*
 * Forwards lifecycle events to an AdBanner so that its onDestroy runs when the owner is destroyed.
 * Only ON_DESTROY is handled; ON_ANY passes and all other events do nothing.
 */
package com.elvalia.adlib;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AdBanner_LifecycleAdapter implements GeneratedAdapter {
    public final AdBanner banner;

    public AdBanner_LifecycleAdapter(AdBanner banner) {
        this.banner = banner;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        final boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            // A logger, when present, approves only the first onDestroy call for this call type,
            // so repeated dispatch does not run it twice.
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                banner.onDestroy();
            }
            return;
        }
    }
}
