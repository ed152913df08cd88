/*
 * Wraps the caller's full-screen callback around the shown interstitial and passes every event on
 * when a callback was given. On dismissal it first clears AdInterstitial's ad and stamps the
 * shared dismiss time, so the caller already sees that state when it is notified.
 */
package com.elvalia.adlib;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import java.lang.ref.WeakReference;

/**
 * Full-screen callback of the shown interstitial: forwards to the caller's callback (if any), and
 * once the ad is dismissed drops it and loads the next one.
 */
final class InterstitialAdCallback extends FullScreenContentCallback {
    private final FullScreenContentCallback callback;
    private final WeakReference<Activity> activityRef;

    InterstitialAdCallback(FullScreenContentCallback callback, WeakReference<Activity> activityRef) {
        this.callback = callback;
        this.activityRef = activityRef;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        AdInterstitial.interstitialAd = null;
        AdInterstitial.lastAdDismissTime = System.currentTimeMillis();
        // With the activity gone no replacement is requested, and interstitialAd stays null until
        // something loads one.
        if (activityRef.get() != null) AdInterstitial.loadAd(activityRef.get());
        if (callback != null) callback.onAdDismissedFullScreenContent();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // A failure to show does not clear the held ad here.
        if (callback != null) callback.onAdFailedToShowFullScreenContent(adError);
    }

    @Override
    public void onAdShowedFullScreenContent() {
        if (callback != null) callback.onAdShowedFullScreenContent();
    }
}
