/*
 * Keeps the single app-open ad in static state shared with its callbacks. load() fills appOpenAd
 * only when a load succeeds, while isLoaded() also depends on lastLoadTime, which the callers set
 * when they start a load.
 */
package com.elvalia.adlib;

import android.content.Context;

import com.elvalia.sticker_maker.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * The app-open ad that AdUtil.showInterstitial shows in place of an interstitial.
 */
final class AppOpenAdHolder {
    static AppOpenAd appOpenAd;
    static long lastLoadTime;

    /** An ad is held and its load started less than four hours ago. */
    static boolean isLoaded() {
        return appOpenAd != null && System.currentTimeMillis() - lastLoadTime < 14400000L;
    }

    static void load(Context context) {
        AppOpenAd.load(context, context.getString(R.string.app_open_ad_id_highest), new AdRequest.Builder().build(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // A failed load changes nothing, so after a dismissal appOpenAd stays null
                        // until a load succeeds.
                        appOpenAd = ad;
                    }
                });
    }
}
