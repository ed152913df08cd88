/*
 * Revenue forwarding for interstitial paid events, which reports only the event's value and
 * currency through RevenueReporter.
 */
package com.elvalia.adlib;

import android.content.Context;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.interstitial.InterstitialAd;

final class Utils {

    /** Sends the interstitial's paid event to AppsFlyer, as RevenueReporter does for the app-open ad. */
    static void sendAppsFlyerLog(Context context, InterstitialAd ad, AdValue adValue) {
        RevenueReporter.report(context, adValue);
    }
}
