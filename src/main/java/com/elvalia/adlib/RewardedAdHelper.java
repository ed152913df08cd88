/*
 * Static access to a rewarded interstitial shared across the library. isEnabled() defers to
 * AdUtil's config check, and show() acts only once rewardedInterstitialAd has been set.
 */
package com.elvalia.adlib;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

/**
 * The rewarded interstitial that AdUtil.showInterstitial may pick. This version of the library
 * has no loader for it, so rewardedInterstitialAd stays null and show() does nothing.
 */
final class RewardedAdHelper {
    static RewardedInterstitialAd rewardedInterstitialAd;

    /** The eight rewarded units, filled by the loader together with rewardedInterstitialAd. */
    static final AdUtil.AdUnitFloor[] floors = new AdUtil.AdUnitFloor[8];

    static boolean isEnabled(Context context) {
        return AdUtil.isRewardedInterstitialEnabled(context);
    }

    static void show(Activity activity, OnUserEarnedRewardListener listener, FullScreenContentCallback callback) {
        if (rewardedInterstitialAd == null) return;
        // The callback is attached before show(), so the shown ad reports its events to it.
        rewardedInterstitialAd.setFullScreenContentCallback(callback);
        // The listener is told when the user earns the reward.
        rewardedInterstitialAd.show(activity, listener);
    }
}
