/*
 * Turns a paid-ad value into an AppsFlyer "ad_revenue" event that carries the amount and the
 * currency code.
 */
package com.elvalia.adlib;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.AdValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the revenue of an ad's paid event to AppsFlyer (the ads SDK gives it in micros).
 */
final class RevenueReporter {

    static void report(Context context, AdValue adValue) {
        Map<String, Object> values = new HashMap<>();
        // Converts micros to currency units in floating point: 2,500,000 becomes 2.5 and 1,500
        // becomes 0.0015.
        values.put("af_revenue", adValue.getValueMicros() / 1_000_000.0);
        values.put("af_currency", adValue.getCurrencyCode());
        AppsFlyerLib.getInstance().logEvent(context, "ad_revenue", values);
    }
}
