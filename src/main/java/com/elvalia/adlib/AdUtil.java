/*
 * Coordinates full-screen ads and ad analytics from one static helper. applyAdConfig copies
 * remote-config values into the default SharedPreferences: the "ad_config_v4" JSON and the
 * interval, eraser and rewarded floor keys. It then pushes the waterfall to AdInterstitial. The
 * getters and the two enabled checks parse that saved JSON again on every call. showInterstitial
 * reads the saved interval and the shared lastAdShownTime stamp, then picks among a rewarded ad,
 * an app-open ad and the interstitial by comparing the floors of whatever is loaded. The log
 * methods build Firebase Analytics bundles for loads, impressions and paid revenue.
 */
package com.elvalia.adlib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.elvalia.adlib.model.AdConfig;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.Calendar;

public final class AdUtil {

    /**
     * Waterfall that applyAdConfig hands to AdInterstitial.updateActivePrices when no parseable
     * config is saved; it is passed as is, not copied.
     */
    public static final int[] defaultWaterfallIndexes = new int[] {
            0, 13, 30, 45, 55, 62, 74, 89
    };


    /**
     * Returned as a clone by getRemoteAdIndexes, so a caller that changes the returned array
     * leaves this shared array untouched.
     */
    public static final int[] fallbackWaterfallIndexes = new int[]{
            0, 11, 21, 40, 55, 61, 69, 79
    };

    /**
     * Starts at class-load time rather than 0, so showInterstitial's interval check also holds
     * back the first full-screen ad until the interval has passed. Only showInterstitial writes
     * it, just before an app-open ad or an interstitial is shown.
     */
    public static long lastAdShownTime = System.currentTimeMillis();

    /**
     * Starts the ads SDK and the first interstitial load.
     */
    public static void initialize(Activity activity) {
        MobileAds.initialize(activity);
        AdInterstitial.loadAd(activity);
    }

    /**
     * Starts the Audience Network SDK, the mediation network whose adapter the native requests name.
     */
    public static void initFacebook(Context context) {
        AudienceNetworkAds.initialize(context);
    }

    /**
     * The least time between two full-screen ads, saved by applyAdConfig; 5 s when never saved.
     */
    public static long getAdIntervalSeconds(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("inter_inter", 5);
    }

    /**
     * The saved "ad_config_v4" waterfall indexes (1-based), or a copy of the fallback ones.
     */
    public static int[] getRemoteAdIndexes(Context context) {
        // Gson yields null for the empty default string, which selects the fallback; malformed
        // JSON throws instead.
        AdConfig config = new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(context).getString("ad_config_v4", ""), AdConfig.class);
        return config == null ? fallbackWaterfallIndexes.clone() : config.getWaterfallIndexes();
    }

    /**
     * Today's row of the banner day test, 0 (Sunday) to 6, the same for every group.
     */
    public static int getDayIndex(AdMobDayGroup group) {
        // Calendar numbers Sunday as 1 through Saturday as 7, so subtracting 1 gives 0 to 6; for
        // example, Wednesday is 4, giving 3.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * Saves the remote ad config and interval settings, then re-applies the waterfall and starts
     * an interstitial load. The remote key "inter_period" is stored under "inter_inter", the key
     * that getAdIntervalSeconds and showInterstitial read.
     */
    public static void applyAdConfig(final FirebaseRemoteConfig source, final Context context) {
        final String json = source.getString("ad_config_v4");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Even an empty remote value is saved, which overwrites any earlier config; later readers
        // then parse "" to null and treat ads as unconfigured.
        editor.putString("ad_config_v4", json);
        editor.apply();
        if (!json.isEmpty()) {
            Gson gson = new Gson();
            Type type = new TypeToken<AdConfig>() {
            }.getType();
            AdConfig config = gson.fromJson(json, type);
            if (config != null) {
                // The prices are set here from the fresh JSON and set again from the saved copy
                // below; both come from the same string.
                AdInterstitial.updateActivePrices(config.getWaterfallIndexes());
            }
        }
        // Re-apply the saved waterfall (or the default one) and start loading the interstitial
        WeakReference<Context> weakContext = new WeakReference<>(context);
        if (weakContext.get() != null) {
            WeakReference<Context> prefsContext = new WeakReference<>(weakContext.get());
            int[] waterfallIndexes;
            if (prefsContext.get() == null) {
                waterfallIndexes = defaultWaterfallIndexes;
            } else {
                // apply() updates the in-memory preferences at once and writes to disk later, so
                // this read already sees the JSON saved above.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(prefsContext.get());
                AdConfig savedConfig = new Gson().fromJson(preferences.getString("ad_config_v4", ""), new TypeToken<AdConfig>() {
                }.getType());
                // Unlike getRemoteAdIndexes, a missing config falls back to
                // defaultWaterfallIndexes here, not fallbackWaterfallIndexes.
                waterfallIndexes = savedConfig == null ? defaultWaterfallIndexes : savedConfig.getWaterfallIndexes();
            }
            AdInterstitial.updateActivePrices(waterfallIndexes);
            AdInterstitial.loadAd(weakContext.get());
        }
        
        long adIntervalSeconds = source.getLong("inter_period");
        boolean isEraseVisible = source.getBoolean("eraser_visible");
        long floor = source.getLong("rewarded_inter_floor");

        editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("inter_inter", adIntervalSeconds);
        editor.putBoolean("eraser_visibility", isEraseVisible);
        editor.putLong("rewarded_inter_floor", floor);
        editor.apply();
    }

    /**
     * Shows at most one full-screen ad. With a reward listener and rewarded ads enabled, a
     * rewarded ad is shown at once and the interval check is skipped. Otherwise the stored
     * interval gates the call, and the loaded ad with the higher floor wins.
     */
    public static void showInterstitial(Activity activity, OnUserEarnedRewardListener onUserEarnedRewardListener, final FullScreenContentCallback callback) {

        if (ActivityStateChecker.isActivityInvalid(activity)) {
            return;
        }
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);

        boolean isRewardedEnabled = RewardedAdHelper.isEnabled(activity);
        if (onUserEarnedRewardListener != null && isRewardedEnabled) RewardedAdHelper.show(activity, onUserEarnedRewardListener, callback);
        else {
            // The stored value is in seconds; the default 5 becomes 5000 ms. If the last ad was
            // shown 3000 ms ago, 3000 < 5000 and the call only logs "Too frequent ad".
            final long diff = PreferenceManager.getDefaultSharedPreferences(activity).getLong("inter_inter", 5) * 1000;
            if (System.currentTimeMillis() - lastAdShownTime >= diff) {
                // An app-open ad takes over only when one exists and the saved config does not
                // enable interstitials; with no saved config, isInterstitialEnabled returns false,
                // so this path is taken.
                if (AppOpenAdHolder.appOpenAd != null && !isInterstitialEnabled(activityRef.get())) {
                    WeakReference<Activity> weakActivity = new WeakReference<>(activity);
                    if (weakActivity.get() == null) {
                        return;
                    }
                    if (AppOpenAdHolder.isLoaded()) {
                        AppOpenAdCallback adCallback = new AppOpenAdCallback(weakActivity);
                        lastAdShownTime = System.currentTimeMillis();
                        AppOpenAdHolder.appOpenAd.setFullScreenContentCallback(adCallback);
                        AppOpenAdHolder.appOpenAd.show(weakActivity.get());
                    } else {
                        // When the app-open ad is not ready, this call starts a load and returns
                        // without showing anything, so the caller gets no ad this time.
                        AppOpenAdHolder.lastLoadTime = System.currentTimeMillis();
                        AppOpenAdHolder.load(weakActivity.get());
                    }
                    return;
                }
                float interstitialFloor;
                float rewardedFloor;
                // Floor encoding: -1 means no ad is loaded, and 0 means an ad is loaded but its
                // unit ID matches no entry in priceSteps. Otherwise the value is the floor of the
                // matching entry.
                if (AdInterstitial.interstitialAd != null) {
                    String unit = AdInterstitial.interstitialAd.getAdUnitId();
                    interstitialFloor = 0;
                    if (!unit.isEmpty())
                        for (AdUnitFloor floor : AdInterstitial.priceSteps) {
                            // Unit IDs are held as string resources, so each entry is resolved
                            // through the activity before the compare.
                            if (unit.equals(activity.getString(floor.adUnitResId))) {
                                interstitialFloor = floor.floor;
                                break;
                            }
                        }
                } else interstitialFloor = -1;
                if (isRewardedEnabled &&  RewardedAdHelper.rewardedInterstitialAd != null) {
                    String unit = RewardedAdHelper.rewardedInterstitialAd.getAdUnitId();
                    rewardedFloor = 0;
                    if (!unit.isEmpty())
                        for (int i = 0; i < 8; i++) {
                            AdUnitFloor floor = RewardedAdHelper.floors[i];
                            if (unit.equals(activity.getString(floor.adUnitResId))) {
                                rewardedFloor = floor.floor;
                                break;
                            }
                        }
                } else rewardedFloor = -1;
                // Ties go to the interstitial. An interstitial at 0 (unmatched) beats a rewarded
                // floor of -1 (none loaded). An interstitial at 2.5 loses to a rewarded ad at 4.0,
                // which is then shown with no reward listener.
                if (interstitialFloor > -1 && interstitialFloor >= rewardedFloor){
                    final WeakReference<Activity> weakReference = new WeakReference<>(activityRef.get());
                    if (weakReference.get() == null) {
                        return;
                    }
                    if (AdInterstitial.interstitialAd == null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("page", weakReference.get().getClass().getSimpleName());
                        bundle.putInt("wf_index", AdInterstitial.failCount);
                        bundle.putBoolean("is_first_ad", lastAdShownTime != 0);
                        FirebaseAnalytics.getInstance(weakReference.get()).logEvent("missed_inter_impression", bundle);
                        AdInterstitial.loadAd(weakReference.get());
                    } else {
                        // The stamp is taken before show(), so a second call within the interval
                        // is refused even while this ad is still on screen.
                        lastAdShownTime = System.currentTimeMillis();
                        final WeakReference<Activity> activityRef2 = new WeakReference<>(weakReference.get());
                        if (AdInterstitial.interstitialAd != null && activityRef2.get() != null) {
                            AdInterstitial.interstitialAd.setFullScreenContentCallback(new InterstitialAdCallback(callback, activityRef2));
                            AdInterstitial.interstitialAd.show(activityRef2.get());
                        }
                    }
                } else if (rewardedFloor > -1) {
                    // When neither ad is loaded, both floors are -1 and nothing is shown; no load
                    // is started on this path.
                    RewardedAdHelper.show(activity, null, callback);
                }
            } else {
                Log.e("AdUtil", "Too frequent ad");
            }
        }
    }

    /**
     * Returns false when the context is gone or no config has been saved, so interstitials count
     * as off until applyAdConfig stores a parseable config.
     */
    public static boolean isInterstitialEnabled(Context context) {
        final WeakReference<Context> weakReference = new WeakReference<>(context);
        if (weakReference.get() == null) return false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(weakReference.get());
        final String json = preferences.getString("ad_config_v4", "");
        Gson gson = new Gson();
        AdConfig config = gson.fromJson(json, new TypeToken<AdConfig>() {
        }.getType());
        if (config == null) return false;
        return config.isInterstitialEnabled();
    }


    /**
     * Same lookup as isInterstitialEnabled but reads the rewarded-interstitial flag; false when no
     * config is saved.
     */
    public static boolean isRewardedInterstitialEnabled(Context context) {
        final WeakReference<Context> weakReference = new WeakReference<>(context);
        if (weakReference.get() == null) return false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(weakReference.get());
        final String json = preferences.getString("ad_config_v4", "");
        Gson gson = new Gson();
        AdConfig config = gson.fromJson(json, new TypeToken<AdConfig>() {
        }.getType());
        if (config == null) return false;
        return config.isRewardedInterstitialEnabled();
    }

    // Logs ad impression on app
    public static void logAdImpression(Context context, String adFormat, float price, String page, int waterfallIndex, String network, long firstImpressionDuration) {
        Bundle bundle = new Bundle();
        bundle.putString("format", adFormat);
        bundle.putFloat("cpm", price);
        bundle.putString("page", page);
        bundle.putInt("wf_index", waterfallIndex);
        // Keeps only the text after the last dot, so an adapter class name such as
        // "a.b.SomeAdapter" is logged as "SomeAdapter"; a name without dots is logged whole.
        int index = network.lastIndexOf(".");
        if (index != -1) network = network.substring(index + 1);
        bundle.putString("network", network);
        // Zero means no duration was measured, and the parameter is then left out of the event.
        if (firstImpressionDuration != 0) {
            bundle.putLong("first_impression_duration", firstImpressionDuration);
        }
        FirebaseAnalytics.getInstance(context).logEvent("ls_ad_impression", bundle);
    }

    // Logs a filled ad request on app, with the time the load took
    public static void logAdLoaded(Context context, String adFormat, float price, String page, int waterfallIndex, long loadDuration, String network) {
        Bundle bundle = new Bundle();
        bundle.putString("format", adFormat);
        bundle.putFloat("cpm", price);
        bundle.putString("page", page);
        bundle.putInt("wf_index", waterfallIndex);
        int index = network.lastIndexOf(".");
        if (index != -1) network = network.substring(index + 1);
        bundle.putString("network", network);
        bundle.putLong("load_duration", loadDuration);
        FirebaseAnalytics.getInstance(context).logEvent("ls_ad_loaded", bundle);
    }

    // Report revenue on ad impression on device
    public static void logPaidAdImpression(Context context, String adFormat, String adUnitId, String network, AdValue adValue) {
        Bundle bundle = new Bundle();
        bundle.putString("format", adFormat);
        bundle.putString("adunitid", adUnitId);
        int index = network.lastIndexOf(".");
        if (index != -1) network = network.substring(index + 1);
        bundle.putString("network", network);
        // AdValue reports the amount in micros of the currency unit, for example 1500 for 0.0015,
        // and it is logged unchanged.
        bundle.putLong("valuemicros", adValue.getValueMicros());
        bundle.putString("currency", adValue.getCurrencyCode());
        bundle.putInt("precision", adValue.getPrecisionType());
        FirebaseAnalytics.getInstance(context).logEvent("paid_ad_impression", bundle);
    }

    /**
     * Pairs the string resource of an ad unit ID with its floor; showInterstitial resolves the
     * resource and compares it with the loaded ad's unit ID to find that ad's floor.
     */
    public static final class AdUnitFloor {
        public int adUnitResId;
        public float floor;

        public AdUnitFloor(int adUnitResId, float floor) {
            this.adUnitResId = adUnitResId;
            this.floor = floor;
        }
    }

    /**
     * AdUnitFloor under the field names ExitAdProvider reads.
     */
    public static final class AdIdAndPrice {
        public int adIdResId;
        public float price;

        public AdIdAndPrice(int adIdResId, float price) {
            this.adIdResId = adIdResId;
            this.price = price;
        }
    }

    public enum AdMobDayGroup {
        NOT_SET(-1), GROUP_A(1), GROUP_B(2), GROUP_C(3);
        private final int value;

        AdMobDayGroup(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }

        /**
         * Finds the group by its number; any other value, such as 0 or 4, maps to NOT_SET.
         */
        public static AdMobDayGroup fromValue(int value) {
            for (AdMobDayGroup adMobDayGroup : values()) {
                if (adMobDayGroup.getValue() == value) {
                    return adMobDayGroup;
                }
            }
            return NOT_SET;
        }

    }

}
