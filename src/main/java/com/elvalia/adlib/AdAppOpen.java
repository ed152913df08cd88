package com.elvalia.adlib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.elvalia.sticker_maker.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvalia.adlib.model.AdConfig;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import l.a0.b;

import net.elvalia.analyticslib.EventData;
import net.elvalia.analyticslib.eventbox.Event;
import net.elvalia.analyticslib.eventbox.EventBox;

import net.elvalia.analyticslib.EventType;

public class AdAppOpen implements DefaultLifecycleObserver, Application.ActivityLifecycleCallbacks {

    public static boolean isShowingAd = false;
    public static boolean isAdLoaded = false;
    public static boolean isStopped = false;
    // Index into adUnitIdArray; advanced once after a failed load.
    public static int adIdIndex = 0;
    public static boolean isLoadingAd = false;
    public static long adLoadDuration = 0;
    public AppOpenAd appOpenAd = null;
    public Activity currentActivity;
    public Application myApplication;
    public boolean isAdOnScreen = false;
    public long loadTime = 0;
    public long foregroundTime = 0;
    public long adTaskStartTimestamp = 0;


    /**
     * Index 0 is requested first; index 1 is used only after a failed load.
     */
    public final int[] adUnitIdArray = new int[]
            {
                    R.string.app_open_ad_id_highest,
                    R.string.app_open_ad_id_high
            };

    // AppOpenAdLoadCallback reference to the callback object.
    public AppOpenAd.AppOpenAdLoadCallback loadCallback;

    public AdAppOpen(Application myApplication) {
        // When this check is true, no callbacks are registered and myApplication stays null. Every
        // later entry point repeats the same check.
        if (!b.P0(myApplication)) {
            this.myApplication = myApplication;
            this.myApplication.registerActivityLifecycleCallbacks(this);
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
            // Start point for the elapsed time reported with each impression.
            adTaskStartTimestamp = System.currentTimeMillis();
        }
    }


    /**
     * Shows the ad if one is not already showing.
     */
    public final void showAdIfAvailable() {


        if (!b.P0(myApplication)) {

            // Only show ad if there is not already an app open ad currently showing
            // and an ad is available.
            if (!isAdOnScreen && isAdAvailable()) {
                FullScreenContentCallback fullScreenContentCallback =
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                // Set the reference to null so isAdAvailable() returns false.
                                appOpenAd = null;
                                // Clearing these lets the next call load a fresh ad instead of
                                // reusing the shown one.
                                AdAppOpen.isAdLoaded = false;
                                isAdOnScreen = false;
                                // The dismissal time is shared with AdInterstitial, so the ad interval
                                // spaces out app open and interstitial ads alike.
                                AdInterstitial.lastAdDismissTime = System.currentTimeMillis();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.

                                Log.e("AdAppOpen", adError.toString());
                                // The ad cannot be shown again: drop it so the next call loads a
                                // fresh one.
                                appOpenAd = null;
                                AdAppOpen.isAdLoaded = false;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                isAdOnScreen = true;
                                // The static flag stops onStart() and onAdLoaded() from triggering
                                // another automatic show.
                                isShowingAd = true;

                                String network = "null";
                                if (appOpenAd != null) {
                                    appOpenAd.getResponseInfo();
                                    network = appOpenAd.getResponseInfo().getMediationAdapterClassName();
                                }

                                AdUtil.logAdImpression(myApplication, "app_open", 0, currentActivity.getClass().getSimpleName(), 0, network, System.currentTimeMillis() - adTaskStartTimestamp);

                                EventBox.post(new Event(EventType.CUSTOM, "open_ad_impression", new EventData(), null));

                            }
                        };

                // foregroundTime is stamped in onStart().
                long secondsSinceForeground =
                        TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - foregroundTime);
                long secondsSinceAdDismiss =
                        TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - AdInterstitial.lastAdDismissTime);
                // Show only within 10 s of the last foreground event, more than the ad interval
                // after the last interstitial dismissal, and while not stopped. For example, an ad
                // finishing its load 12 s after foregrounding is kept in memory but not shown.
                if (secondsSinceForeground < 10
                        && secondsSinceAdDismiss > AdUtil.getAdIntervalSeconds(myApplication)
                        && !isStopped) {


                    appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                    appOpenAd.show(currentActivity);
                }
            } else if (!isLoadingAd) {
                // Set before fetching so repeated calls do not start parallel loads.
                isLoadingAd = true;

                // Holds the load start time until the ad has loaded.
                adLoadDuration = System.currentTimeMillis();

                fetchAd();
            }
        }
    }

    /**
     * Request an ad.
     */
    public final void fetchAd() {
        // Any exception while building the callback or starting the load is swallowed here.
        try {

            // Have unused ad in memory, no need to fetch another.
            if (isAdAvailable()) {
                return;
            }

            loadCallback =
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        /**
                         * Called when an app open ad has loaded.
                         *
                         * @param ad the loaded app open ad.
                         */
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            // Called when an app open ad has loaded.


                            isLoadingAd = false;

                            // Until here adLoadDuration held the load start time; it now becomes
                            // the elapsed time, e.g. started at 1000 and loaded at 3500 gives 2500
                            // ms.
                            adLoadDuration = System.currentTimeMillis() - adLoadDuration;
                            Log.e("AdAppOpen", "adLoadDuration " + adLoadDuration);

                            appOpenAd = ad;


                            ad.setOnPaidEventListener(adValue -> {
                                String network = "null";
                                if (appOpenAd != null && appOpenAd.getResponseInfo() != null) {
                                    network = appOpenAd.getResponseInfo().getMediationAdapterClassName();
                                }
                                RevenueReporter.report(currentActivity, adValue);
                                AdUtil.logPaidAdImpression(myApplication, "app_open", ad.getAdUnitId(), network, adValue);
                            });

                            AdAppOpen.isAdLoaded = true;
                            loadTime = (new Date()).getTime();

                            // With no current activity, or a stored config in normal mode, the ad
                            // is only kept for later. Otherwise, including when no config is
                            // parsed, it is shown right away.
                            if (!isShowingAd) {
                                boolean showInNormalMode = false;

                                WeakReference<Context> ctx = new WeakReference<Context>(currentActivity);
                                if (ctx.get() == null) {
                                    showInNormalMode = true;
                                } else {
                                    SharedPreferences sharedPrefs =
                                            PreferenceManager.getDefaultSharedPreferences(ctx.get());
                                    Gson gson = new Gson();
                                    Type configType = new TypeToken<AdConfig>() {
                                    }.getType();
                                    AdConfig config = gson.fromJson(sharedPrefs.getString("ad_config_v3", ""), configType);
                                    if (config != null) {
                                        showInNormalMode = config.isAppOpenNormalMode();
                                    }
                                }


                                if (!showInNormalMode) {
                                    // Still subject to the timing and stopped checks inside
                                    // showAdIfAvailable().
                                    showAdIfAvailable();
                                }
                            }

                            String network = "null";
                            if (appOpenAd != null) {
                                appOpenAd.getResponseInfo();
                                network = appOpenAd.getResponseInfo().getMediationAdapterClassName();
                            }

                            // Records which ad unit index produced this ad.
                            AdUtil.logAdLoaded(myApplication, "app_open", 0, currentActivity == null ? "null" : currentActivity.getClass().getSimpleName(), adIdIndex, adLoadDuration, network);
                        }

                        /**
                         * Called when an app open ad has failed to load.
                         *
                         * @param loadAdError the error.
                         */
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Called when an app open ad has failed to load.

                            Log.e("AdAppOpen", loadAdError.toString());

                            // Retry once with the next ad unit id.
                            if (adIdIndex < 1) {
                                // Only one retry: index 0 fails, then index 1 is tried. Nothing in
                                // this class resets adIdIndex, so later loads keep using index 1.
                                adIdIndex++;
                                fetchAd();
                            } else {
                                // The flag is cleared only when no retry is left, so
                                // showAdIfAvailable() starts no second load during a retry.
                                isLoadingAd = false;
                            }

                        }
                    };

            // Create a new ad request.
            AdRequest request = new AdRequest.Builder().build();

            // Request a portrait app open ad for the current ad unit id.


            AppOpenAd.load(myApplication, myApplication.getString(adUnitIdArray[adIdIndex]), request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);


        } catch (Exception exc) {
            // Load errors are ignored.
        }


    }

    /**
     * Utility method to check if ad exists and was loaded less than four hours ago.
     */
    public boolean isAdAvailable() {
        // 14400000 ms = 4 h × 60 × 60 × 1000; a loaded ad older than that counts as unavailable.
        return (appOpenAd != null) && ((new Date()).getTime() - this.loadTime < 14400000L);
    }

    /**
     * ActivityLifecycleCallback methods.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        // currentActivity is kept current so show() and the logging calls have an activity to use.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public static void setStopped(boolean stopped) {
        Log.e("AdAppOpen", "stopped " + stopped);
        AdAppOpen.isStopped = stopped;
    }

    /**
     * While stopped, showAdIfAvailable() loads ads but does not show them.
     */
    @Override
    public void onStop(LifecycleOwner owner) {
        // The app moved to the background.
        setStopped(true);
    }

    @Override
    public void onStart(LifecycleOwner owner) {

        // Stamped before the show attempt because the 10 s show window is measured from here.
        foregroundTime = new Date().getTime();

        Log.e("AdAppOpen", "onStart");

        // Show the ad (if available) when the app moves to foreground.

        setStopped(false);

        // Skipped when an ad has already been shown, so returning to the foreground does not show
        // it again.
        if (!isShowingAd) {
            showAdIfAvailable();
        }

    }
}
