/*
 * Shows an anchored adaptive banner inside a FrameLayout and keeps it filled by working through a
 * fixed list of ad unit ids. A constructor resolves the container and calls init, which registers
 * this object as a lifecycle observer, builds the id list, sizes the banner from the screen width
 * and starts the first load. Each failure in loadAd moves on to the next id, and after a full
 * round a delayed reload is scheduled. A destroyed activity clears pending reloads and destroys
 * the current AdView. All of this state is mutable and is shared between loadAd and its listener
 * callbacks.
 */
package com.elvalia.adlib;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import com.elvalia.sticker_maker.R;

import g.d.b.c.c0.c;

import java.lang.ref.WeakReference;
import java.util.Random;

public class AdBanner implements LifecycleObserver {

    /**
     * Computed once in init from the screen width. It is reused for every new AdView and by the
     * pre-draw height check.
     */
    public AdSize adSize;
    public FrameLayout container;
    public AdView adView;
    /**
     * Holds the request start in epoch milliseconds until the first onAdLoaded turns it into an
     * elapsed duration. It is then reset to 0, so later loads report -1.
     */
    public long loadStartTime;
    /**
     * Copy of currentAdIndex taken when a request starts; the load and impression logs report it.
     */
    public int lastAdIndex;
    public Handler handler;
    public Runnable reloadRunnable;
    /**
     * failCount counts consecutive failures within one round through adUnitIds; reloadCount counts
     * delayed retries and is never reset in this class.
     */
    public int failCount = 0;
    public int reloadCount = 0;
    public int currentAdIndex = 0;
    /**
     * Resolved ad unit strings in the order they are tried; index 0 is tried first after every
     * round.
     */
    public String[] adUnitIds;


    /**
     * Default priority list of string resources; its length sets how many ids one round walks
     * through.
     */
    public static final int bannerAdIds[] = {
            R.string.banner_ad_id_highest,
            R.string.banner_ad_id_high,
            R.string.banner_ad_id_manual_hm,
            R.string.banner_ad_id_manual_hm2,
            R.string.banner_ad_id_mid,
            R.string.banner_ad_id_manual_ml,
            R.string.banner_ad_id_manual_ml2,
            R.string.banner_ad_id_low
    };

    /**
     * Each row is one day index with a highest and a high id. The row chosen replaces the first
     * two entries of the default list, so the day index must lie in 0 to 6.
     */
    public static final int testIdsGroupA[][] = {
            {R.string.banner_day_test_a_1_highest, R.string.banner_day_test_a_1_high},
            {R.string.banner_day_test_a_2_highest, R.string.banner_day_test_a_2_high},
            {R.string.banner_day_test_a_3_highest, R.string.banner_day_test_a_3_high},
            {R.string.banner_day_test_a_4_highest, R.string.banner_day_test_a_4_high},
            {R.string.banner_day_test_a_5_highest, R.string.banner_day_test_a_5_high},
            {R.string.banner_day_test_a_6_highest, R.string.banner_day_test_a_6_high},
            {R.string.banner_day_test_a_7_highest, R.string.banner_day_test_a_7_high}
    };

    public static final int testIdsGroupB[][] = {
            {R.string.banner_day_test_b_1_highest, R.string.banner_day_test_b_1_high},
            {R.string.banner_day_test_b_2_highest, R.string.banner_day_test_b_2_high},
            {R.string.banner_day_test_b_3_highest, R.string.banner_day_test_b_3_high},
            {R.string.banner_day_test_b_4_highest, R.string.banner_day_test_b_4_high},
            {R.string.banner_day_test_b_5_highest, R.string.banner_day_test_b_5_high},
            {R.string.banner_day_test_b_6_highest, R.string.banner_day_test_b_6_high},
            {R.string.banner_day_test_b_7_highest, R.string.banner_day_test_b_7_high}
    };

    public static final int testIdsGroupC[][] = {
            {R.string.banner_day_test_c_1_highest, R.string.banner_day_test_c_1_high},
            {R.string.banner_day_test_c_2_highest, R.string.banner_day_test_c_2_high},
            {R.string.banner_day_test_c_3_highest, R.string.banner_day_test_c_3_high},
            {R.string.banner_day_test_c_4_highest, R.string.banner_day_test_c_4_high},
            {R.string.banner_day_test_c_5_highest, R.string.banner_day_test_c_5_high},
            {R.string.banner_day_test_c_6_highest, R.string.banner_day_test_c_6_high},
            {R.string.banner_day_test_c_7_highest, R.string.banner_day_test_c_7_high}
    };


    public AdBanner(AppCompatActivity activity, FrameLayout container) {
        // The no-argument Handler binds to the calling thread's Looper, so the banner must be
        // constructed on a thread that has one, normally the main thread.
        handler = new Handler();

        // With a null activity, init is skipped: nothing is loaded and no lifecycle observer is
        // registered, but onDestroy still finds a handler.
        if (activity == null) {
            return;
        }

        WeakReference<AppCompatActivity> activityWeakRef = new WeakReference<>(activity);
        this.container = container;

        init(activityWeakRef.get());
    }

    public AdBanner(AppCompatActivity activity, int frameLayoutId) {
        handler = new Handler();

        WeakReference<AppCompatActivity> activityWeakRef = new WeakReference<>(activity);
        // A missing id leaves container null, and loadAd would then fail at removeAllViews.
        this.container = activityWeakRef.get().findViewById(frameLayoutId);

        if (this.container != null) {
            this.container.bringToFront();
        }

        // Only this constructor sets a start time, so banners built with the other constructor log
        // a load time of -1.
        loadStartTime = System.currentTimeMillis();

        init(activityWeakRef.get());
    }

    public void destroyAd() {
        // The reference is kept after destroy; loadAd replaces it with a new view.
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
    }

    public final void init(final AppCompatActivity activity) {
        // Registration routes ON_DESTROY to onDestroy, which cancels queued reloads and destroys
        // the view.
        activity.getLifecycle().addObserver(this);

        WeakReference<AppCompatActivity> activityWeakRef = new WeakReference<>(activity);


        WeakReference<Activity> weakReference = new WeakReference<>(activityWeakRef.get());
        final int[] bannerAdIdsToUse = getBannerAdIdsToUse(weakReference);
        adUnitIds = new String[bannerAdIdsToUse.length];
        for (int i = 0; i < bannerAdIdsToUse.length; i++) {
            // Strings are resolved once here, so a test-group change only takes effect for banners
            // created afterwards.
            adUnitIds[i] = weakReference.get().getString(bannerAdIdsToUse[i]);
        }

        Display display = activityWeakRef.get().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp, the unit the adaptive size expects. For example, 1080 px at
        // density 2.625 gives 411 dp.
        int adWidth = (int) (widthPixels / density);

        adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activityWeakRef.get(), adWidth);

        // When c.Y returns true, no request is made here, although the view size and reload task
        // are still prepared.
        if (!c.Y(activityWeakRef.get())) {
            loadAd(activityWeakRef.get());
        }

        // Reused by every delayed retry; it reloads against the same activity that init received.
        reloadRunnable = new Runnable() {
            @Override
            public void run() {
                loadAd(activityWeakRef.get());
            }
        };

    }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        destroyAd();
    }

    public final void loadAd(Activity activity) {
        Log.e("BannerHelper", "loadAd");

        WeakReference<Activity> activityWeakRef = new WeakReference<>(activity);

        // The previous AdView is destroyed before a new one is created, so at most one live view
        // belongs to this banner.
        destroyAd();

        if (activityWeakRef.get() == null) {
            return;
        }

        if (adUnitIds == null || adUnitIds.length == 0) {
            return;
        }

        adView = new AdView(activityWeakRef.get());
        adView.setAdSize(adSize);

        // Clears the old view out of the container so the new banner is its only child.
        container.removeAllViews();

        FrameLayout.LayoutParams adViewParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        adViewParam.gravity = Gravity.CENTER;

        container.addView(adView, adViewParam);

        lastAdIndex = currentAdIndex;

        adView.setAdUnitId(adUnitIds[currentAdIndex]);

        final AdRequest adRequest = new AdRequest.Builder()
                .build();

        String adUnitId = adView.getAdUnitId();

        // If the selected entry resolves to an empty string, the view falls back to the admob_id
        // resource.
        if (adUnitId == null || adUnitId.isEmpty()) {
            adView.setAdUnitId(activityWeakRef.get().getString(R.string.admob_id));
        }

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.e("BannerHelper", "onAdFailedToLoad " + loadAdError.toString());
                Log.e("BannerHelper", "bannerFailCount " + failCount);

                // With eight ids the index advances 0 to 1 to 7 and then wraps to 0. Index 0 is
                // therefore requested twice, for nine requests per round. A failure with failCount
                // at 8 ends the round.
                if (failCount < 8) {
                    currentAdIndex = (currentAdIndex + 1) % adUnitIds.length;

                    loadAd(activityWeakRef.get());

                    ++failCount;
                } else {
                    Log.e("BannerHelper", "banner will be requested again after 15 seconds");

                    currentAdIndex = 0;
                    failCount = 0;

                    // After the initial round, at most two delayed rounds run, each 15 seconds
                    // after the previous one ends.
                    if (reloadCount < 2) {
                        ++reloadCount;

                        handler.postDelayed(reloadRunnable, 15 * DateUtils.SECOND_IN_MILLIS);
                    }
                }
            }

            @Override
            public void onAdLoaded() {
                Log.e("BannerHelper", "onAdLoaded ");

                // A zero start time means this is not the first load timed from construction, so
                // -1 marks the duration as unknown.
                if (loadStartTime != 0) {
                    loadStartTime = System.currentTimeMillis() - loadStartTime;
                } else {
                    loadStartTime = -1;
                }

                String network = "null";

                // The network stays the literal "null" when no response info is available.
                if (adView != null && adView.getResponseInfo() != null) {
                    network = adView.getResponseInfo().getMediationAdapterClassName();
                }

                View drawnAdView = adView;

                // caps the container height at the adaptive banner height right before the first draw
                Runnable heightCheck = new Runnable() {
                    @Override
                    public void run() {
                        if (adView != null) {
                            Log.e("BannerHelper", "runJustBeforeBeingDrawn banner ad height = " + adView.getHeight());
                        }

                        if (container != null) {
                            Log.e("BannerHelper", "runJustBeforeBeingDrawn frame ad height = " + container.getHeight());
                        }

                        int adHeight = adSize.getHeightInPixels(activityWeakRef.get());

                        Log.e("BannerHelper", "ADAPTIVE_BANNER " + adHeight);

                        // The container is shrunk only when it is nearly twice the banner height.
                        // For example, with a 150 px banner, a 300 px container exceeds 285 px and
                        // is set to 150 px, while a 250 px one is left alone.
                        if (adHeight > 0 && container != null && container.getHeight() > adHeight * 1.9f) {
                            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                            layoutParams.height = adHeight;
                            container.setLayoutParams(layoutParams);

                            Log.e("BannerHelper", "forced the height");
                        }
                    }
                };

                // The check runs on the loaded view's next pre-draw pass, once its laid-out height
                // is known.
                PreDrawListener preDrawListener = new PreDrawListener(drawnAdView, heightCheck);

                if (drawnAdView != null && drawnAdView.getViewTreeObserver() != null) {
                    drawnAdView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
                }

                AdUtil.logAdLoaded(activityWeakRef.get(), "banner",
                        0, activityWeakRef.get().getClass().getSimpleName(), lastAdIndex, loadStartTime, network);

                // Zeroing makes every later successful load in this banner log -1 as its duration.
                loadStartTime = 0;

            }

            @Override
            public void onAdImpression() {
                Log.e("BannerHelper", "onAdImpression");

                String network = "null";

                if (adView != null && adView.getResponseInfo() != null) {
                    network = adView.getResponseInfo().getMediationAdapterClassName();
                }

                AdUtil.logAdImpression(activityWeakRef.get(), "banner",
                        0, activityWeakRef.get().getClass().getSimpleName(), lastAdIndex, network, 0);
            }
        });


        adView.loadAd(adRequest);
    }

    private int[] getBannerAdIdsToUse(WeakReference<Activity> activityWeakRef) {
        // The banner_day_test resource flag switches between the fixed list and a per-install test
        // group.
        if (activityWeakRef.get().getResources().getBoolean(R.bool.banner_day_test)) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activityWeakRef.get());

            int bannerAdTestGroup = preferences.getInt("banner_group_key", AdUtil.AdMobDayGroup.NOT_SET.getValue());

            // Any stored value of 0 or less counts as unset: a group from 1 to 3 is drawn at
            // random and persisted, so the install keeps the same group on later launches.
            if (bannerAdTestGroup <= 0) {
                bannerAdTestGroup = 1 + new Random().nextInt(3);

                // store group
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("banner_group_key", bannerAdTestGroup);
                editor.apply();
            }

            AdUtil.AdMobDayGroup adMobDayGroup = AdUtil.AdMobDayGroup.fromValue(bannerAdTestGroup);

            int day = AdUtil.getDayIndex(adMobDayGroup);

            // The static default list is copied before patching, so the shared array stays
            // unchanged. A group other than A, B or C returns an unmodified copy.
            final int[] bannerAdIdsToUse = new int[bannerAdIds.length];
            System.arraycopy(bannerAdIds, 0, bannerAdIdsToUse, 0, bannerAdIds.length);

            if (adMobDayGroup == AdUtil.AdMobDayGroup.GROUP_A) {
                bannerAdIdsToUse[0] = testIdsGroupA[day][0];
                bannerAdIdsToUse[1] = testIdsGroupA[day][1];
            } else if (adMobDayGroup == AdUtil.AdMobDayGroup.GROUP_B) {
                bannerAdIdsToUse[0] = testIdsGroupB[day][0];
                bannerAdIdsToUse[1] = testIdsGroupB[day][1];
            } else if (adMobDayGroup == AdUtil.AdMobDayGroup.GROUP_C) {
                bannerAdIdsToUse[0] = testIdsGroupC[day][0];
                bannerAdIdsToUse[1] = testIdsGroupC[day][1];
            }

            Log.e("BannerHelper", "banner admobtestGroup " + bannerAdTestGroup);

            return bannerAdIdsToUse;
        }

        return bannerAdIds;
    }

}
