// Stand-in for Facebook's Stetho debug bridge (not served here): no inspector runs on this host.
package com.facebook.stetho;

import android.content.Context;

public final class Stetho {
    private Stetho() {
    }

    /**
     * Empty here, where Stetho starts its debug servers.
     */
    public static void initializeWithDefaults(Context context) {
    }
}
