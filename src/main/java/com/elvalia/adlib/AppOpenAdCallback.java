/*
 * When an app-open ad is dismissed, this clears the shared ad in AppOpenAdHolder and stamps the
 * dismiss time shared with AdInterstitial. While the activity is still reachable, it restarts the
 * four-hour freshness clock and then loads a replacement.
 */
package com.elvalia.adlib;

import android.app.Activity;

import com.google.android.gms.ads.FullScreenContentCallback;

import java.lang.ref.WeakReference;

/**
 * Full-screen callback of the held app-open ad: once it is dismissed it is dropped and the next
 * one is loaded.
 */
final class AppOpenAdCallback extends FullScreenContentCallback {
    private final WeakReference<Activity> activityRef;

    AppOpenAdCallback(WeakReference<Activity> activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        AppOpenAdHolder.appOpenAd = null;
        AdInterstitial.lastAdDismissTime = System.currentTimeMillis();
        if (activityRef.get() != null) {
            AppOpenAdHolder.lastLoadTime = System.currentTimeMillis();
            AppOpenAdHolder.load(activityRef.get());
        }
    }
}
