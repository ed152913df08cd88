/*
 * Loads native ads through a price-floor waterfall and shows a loaded ad inside a container view.
 * The constructor defines 100 floor units in ascending order, picks eight of them as the active
 * list, and starts loadAd at once. The eight come from defaults or from 1-based indexes in a JSON
 * config kept in the default shared preferences. loadAd requests the unit at position 7 -
 * adIdIndex, so a round starts at the highest floor; handleLoadFailure then moves one position
 * lower and requests again, while handleAdLoaded clears the fail count and rebuilds the list
 * around the floor that filled. populateNativeAd binds nativeAd into an inflated NativeAdView and
 * has no effect until nativeAd is set.
 */
package com.elvalia.adlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.gson.Gson;

import com.elvalia.adlib.model.AdConfig;
import com.elvalia.sticker_maker.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Each instance carries its own waterfall position, fail count and active list, and the ad
 * callbacks change these in place.
 */
public final class AdNativeDialog {
    public Listener listener;
    /**
     * The loaded ad that populateNativeAd renders; populateNativeAd returns at once while it is
     * null, and the impression log reads its mediation adapter name.
     */
    public NativeAd nativeAd;
    /**
     * Failed requests counted in the current round; it is set back to 0 on a fill, at a zero-floor
     * stop, and when it reaches 8.
     */
    public int failCount;
    /**
     * Position counted from the end of activeAdList: 0 requests the last (highest) entry and 7 the
     * first. Each counted failure raises it by one, a reset sets it to 0, and a fill leaves it
     * unchanged.
     */
    public int adIdIndex;
    /**
     * Copy of adIdIndex taken when a request starts, and reported with each impression.
     */
    public int currentAdIndex;
    /**
     * Threshold index of the last floor passed to buildAdWindow, or -1 before the first call; it
     * decides the window step.
     */
    public int lastPosition;
    public static long lastAdTime;
    /**
     * Holds 100 floors in ascending order, from index 0 (floor 0) to index 99 (floor 50). Config
     * indexes and the fixed ranges in buildAdWindow refer to these positions, so inserting or
     * removing an entry shifts them all.
     */
    public final List<AdUtil.AdUnitFloor> adThresholds;
    /**
     * Eight entries, lowest first; loadAd reads position 7 - adIdIndex, so the list must keep
     * exactly eight entries.
     */
    public ArrayList activeAdList;
    /**
     * Read only in populateNativeAd, so a change takes effect the next time an ad is populated.
     */
    public int textColor;

    /**
     * Sets up the thresholds and the waterfall and then starts loading, so constructing an
     * instance already sends an ad request.
     */
    public AdNativeDialog(AppCompatActivity activity) {
        lastPosition = -1;
        adThresholds = new ArrayList<AdUtil.AdUnitFloor>() {{
            add(new AdUtil.AdUnitFloor(R.string.native_0000, 0.0f));
            add(new AdUtil.AdUnitFloor(R.string.native_0008, 0.08f));
            add(new AdUtil.AdUnitFloor(R.string.native_0012, 0.12f));
            add(new AdUtil.AdUnitFloor(R.string.native_0015, 0.15f));
            add(new AdUtil.AdUnitFloor(R.string.native_0018, 0.18f));
            add(new AdUtil.AdUnitFloor(R.string.native_0020, 0.2f));
            add(new AdUtil.AdUnitFloor(R.string.native_0025, 0.25f));
            add(new AdUtil.AdUnitFloor(R.string.native_0030, 0.3f));
            add(new AdUtil.AdUnitFloor(R.string.native_0035, 0.35f));
            add(new AdUtil.AdUnitFloor(R.string.native_0040, 0.4f));
            add(new AdUtil.AdUnitFloor(R.string.native_0045, 0.45f));
            add(new AdUtil.AdUnitFloor(R.string.native_0050, 0.5f));
            add(new AdUtil.AdUnitFloor(R.string.native_0055, 0.55f));
            add(new AdUtil.AdUnitFloor(R.string.native_0060, 0.6f));
            add(new AdUtil.AdUnitFloor(R.string.native_0065, 0.65f));
            add(new AdUtil.AdUnitFloor(R.string.native_0070, 0.7f));
            add(new AdUtil.AdUnitFloor(R.string.native_0075, 0.75f));
            add(new AdUtil.AdUnitFloor(R.string.native_0080, 0.8f));
            add(new AdUtil.AdUnitFloor(R.string.native_0085, 0.85f));
            add(new AdUtil.AdUnitFloor(R.string.native_0090, 0.9f));
            add(new AdUtil.AdUnitFloor(R.string.native_0095, 0.95f));

            add(new AdUtil.AdUnitFloor(R.string.native_0100, 1.0f));
            add(new AdUtil.AdUnitFloor(R.string.native_0110, 1.1f));
            add(new AdUtil.AdUnitFloor(R.string.native_0115, 1.15f));
            add(new AdUtil.AdUnitFloor(R.string.native_0120, 1.2f));
            add(new AdUtil.AdUnitFloor(R.string.native_0125, 1.25f));
            add(new AdUtil.AdUnitFloor(R.string.native_0130, 1.3f));
            add(new AdUtil.AdUnitFloor(R.string.native_0135, 1.35f));
            add(new AdUtil.AdUnitFloor(R.string.native_0140, 1.4f));
            add(new AdUtil.AdUnitFloor(R.string.native_0145, 1.45f));
            add(new AdUtil.AdUnitFloor(R.string.native_0150, 1.5f));
            add(new AdUtil.AdUnitFloor(R.string.native_0155, 1.55f));
            add(new AdUtil.AdUnitFloor(R.string.native_0160, 1.6f));
            add(new AdUtil.AdUnitFloor(R.string.native_0165, 1.65f));
            add(new AdUtil.AdUnitFloor(R.string.native_0170, 1.7f));
            add(new AdUtil.AdUnitFloor(R.string.native_0175, 1.75f));
            add(new AdUtil.AdUnitFloor(R.string.native_0180, 1.8f));
            add(new AdUtil.AdUnitFloor(R.string.native_0185, 1.85f));
            add(new AdUtil.AdUnitFloor(R.string.native_0190, 1.9f));
            add(new AdUtil.AdUnitFloor(R.string.native_0195, 1.95f));
            add(new AdUtil.AdUnitFloor(R.string.native_0200, 2.0f));
            add(new AdUtil.AdUnitFloor(R.string.native_0205, 2.05f));

            add(new AdUtil.AdUnitFloor(R.string.native_0215, 2.15f));
            add(new AdUtil.AdUnitFloor(R.string.native_0225, 2.25f));
            add(new AdUtil.AdUnitFloor(R.string.native_0235, 2.35f));
            add(new AdUtil.AdUnitFloor(R.string.native_0245, 2.45f));
            add(new AdUtil.AdUnitFloor(R.string.native_0255, 2.55f));
            add(new AdUtil.AdUnitFloor(R.string.native_0270, 2.7f));
            add(new AdUtil.AdUnitFloor(R.string.native_0285, 2.85f));


            add(new AdUtil.AdUnitFloor(R.string.native_0300, 3.0f));
            add(new AdUtil.AdUnitFloor(R.string.native_0315, 3.15f));
            add(new AdUtil.AdUnitFloor(R.string.native_0330, 3.3f));
            add(new AdUtil.AdUnitFloor(R.string.native_0345, 3.45f));
            add(new AdUtil.AdUnitFloor(R.string.native_0360, 3.6f));
            add(new AdUtil.AdUnitFloor(R.string.native_0375, 3.75f));

            add(new AdUtil.AdUnitFloor(R.string.native_0400, 4.0f));

            add(new AdUtil.AdUnitFloor(R.string.native_0425, 4.25f));

            add(new AdUtil.AdUnitFloor(R.string.native_0450, 4.5f));

            add(new AdUtil.AdUnitFloor(R.string.native_0475, 4.75f));

            add(new AdUtil.AdUnitFloor(R.string.native_0500, 5.0f));
            add(new AdUtil.AdUnitFloor(R.string.native_0550, 5.5f));
            add(new AdUtil.AdUnitFloor(R.string.native_0600, 6.0f));
            add(new AdUtil.AdUnitFloor(R.string.native_0650, 6.5f));

            add(new AdUtil.AdUnitFloor(R.string.native_0700, 7.0f));
            add(new AdUtil.AdUnitFloor(R.string.native_0750, 7.5f));

            add(new AdUtil.AdUnitFloor(R.string.native_0800, 8.0f));
            add(new AdUtil.AdUnitFloor(R.string.native_0850, 8.5f));
            add(new AdUtil.AdUnitFloor(R.string.native_0900, 9.0f));
            add(new AdUtil.AdUnitFloor(R.string.native_0950, 9.5f));

            add(new AdUtil.AdUnitFloor(R.string.native_1000, 10.0f));
            add(new AdUtil.AdUnitFloor(R.string.native_1050, 10.5f));
            add(new AdUtil.AdUnitFloor(R.string.native_1100, 11.0f));
            add(new AdUtil.AdUnitFloor(R.string.native_1150, 11.5f));
            add(new AdUtil.AdUnitFloor(R.string.native_1200, 12.0f));
            add(new AdUtil.AdUnitFloor(R.string.native_1250, 12.5f));
            add(new AdUtil.AdUnitFloor(R.string.native_1300, 13.0f));
            add(new AdUtil.AdUnitFloor(R.string.native_1350, 13.5f));
            add(new AdUtil.AdUnitFloor(R.string.native_1400, 14.0f));
            add(new AdUtil.AdUnitFloor(R.string.native_1450, 14.5f));
            add(new AdUtil.AdUnitFloor(R.string.native_1500, 15.0f));
            add(new AdUtil.AdUnitFloor(R.string.native_1600, 16.0f));
            add(new AdUtil.AdUnitFloor(R.string.native_1700, 17.0f));
            add(new AdUtil.AdUnitFloor(R.string.native_1800, 18.0f));
            add(new AdUtil.AdUnitFloor(R.string.native_1900, 19.0f));

            add(new AdUtil.AdUnitFloor(R.string.native_2000, 20.0f));
            add(new AdUtil.AdUnitFloor(R.string.native_2100, 21.0f));
            add(new AdUtil.AdUnitFloor(R.string.native_2200, 22.0f));
            add(new AdUtil.AdUnitFloor(R.string.native_2300, 23.0f));
            add(new AdUtil.AdUnitFloor(R.string.native_2400, 24.0f));
            add(new AdUtil.AdUnitFloor(R.string.native_2500, 25.0f));
            add(new AdUtil.AdUnitFloor(R.string.native_2600, 26.0f));
            add(new AdUtil.AdUnitFloor(R.string.native_2700, 27.0f));

            add(new AdUtil.AdUnitFloor(R.string.native_2800, 28.0f));

            add(new AdUtil.AdUnitFloor(R.string.native_3000, 30.0f));

            add(new AdUtil.AdUnitFloor(R.string.native_3200, 32.0f));

            add(new AdUtil.AdUnitFloor(R.string.native_3500, 35.0f));

            add(new AdUtil.AdUnitFloor(R.string.native_3800, 38.0f));

            add(new AdUtil.AdUnitFloor(R.string.native_4200, 42.0f));

            add(new AdUtil.AdUnitFloor(R.string.native_4600, 46.0f));

            add(new AdUtil.AdUnitFloor(R.string.native_5000, 50.0f));
        }};
        // Default waterfall uses indexes 0, 11, 21, 40, 55, 61, 69 and 79, which are floors 0,
        // 0.5, 1, 2, 4, 6, 10 and 15.
        activeAdList = new ArrayList<AdUtil.AdUnitFloor>() {{
            add(adThresholds.get(0));
            add(adThresholds.get(11));
            add(adThresholds.get(21));
            add(adThresholds.get(40));
            add(adThresholds.get(55));
            add(adThresholds.get(61));
            add(adThresholds.get(69));
            add(adThresholds.get(79));
        }};
        textColor = Color.WHITE;

        WeakReference<AppCompatActivity> contextRef = new WeakReference<>(activity);
        // activity is still held directly, so this returns only when activity is null.
        if (contextRef.get() == null) return;

        int[] waterfallIndexes;
        WeakReference<Context> configContextRef = new WeakReference<>(contextRef.get());
        if (configContextRef.get() == null) {
            // The clone keeps the decrement below from altering the shared fallback array.
            waterfallIndexes = AdUtil.fallbackWaterfallIndexes.clone();
        } else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(configContextRef.get());
            // When parsing gives null, the fallback indexes are used instead.
            AdConfig config = new Gson().fromJson(preferences.getString("ad_config_v4", ""), AdConfig.class);
            waterfallIndexes = config == null ? AdUtil.fallbackWaterfallIndexes.clone() : config.getWaterfallIndexes();
        }

        // stored indexes are 1-based
        for (int i = 0; i < waterfallIndexes.length; i++) {
            // Math.max turns a stored 0 into index 0, the same as a stored 1; a stored 12 becomes
            // index 11, which is floor 0.5.
            waterfallIndexes[i] = Math.max(0, waterfallIndexes[i] - 1);
        }

        // Replaces the defaults position by position, and positions beyond the array keep their
        // defaults. The array may hold at most eight entries, each at most 100 before the
        // decrement, or the list access goes out of range.
        for (int i = 0; i < waterfallIndexes.length; i++) {
            activeAdList.set(i, adThresholds.get(waterfallIndexes[i]));
        }

        StringBuilder str = new StringBuilder();
        for (AdUtil.AdUnitFloor a : ((ArrayList<AdUtil.AdUnitFloor>) activeAdList)) {
            str.append(a.floor).append(", ");
        }

        Log.e("AdNativeDialog", "remote ad list: " + str);

        WeakReference<AppCompatActivity> loadRef = new WeakReference<>(contextRef.get());
        if (loadRef.get() == null) return;

        // The first request uses adIdIndex 0, which is the highest floor in the list.
        loadAd(loadRef.get());
    }

    /**
     * As above, with the colour of the headline and body texts (197 keeps the layout's).
     */
    public AdNativeDialog(AppCompatActivity activity, int textColor) {
        this(activity);
        // Assigned after this(activity) has already started the load; the colour is read only when
        // populateNativeAd runs.
        this.textColor = textColor;
    }

    /**
     * Linear search by equals over the 100 thresholds. Entries of activeAdList are taken from
     * adThresholds and so are found here; any other value gives -1.
     */
    public final int indexOf(AdUtil.AdUnitFloor adUnitFloor) {
        for (int i = 0; i < adThresholds.size(); i++) {
            if (adThresholds.get(i).equals(adUnitFloor)) {
                return i;
            }
        }
        return -1;
    }

    // builds a new waterfall: the lowest floor plus seven floors around the selected index
    public final ArrayList buildAdWindow(int tempSelectedIndex) {
        // The step is 3 only when the selection moved from a known earlier one, otherwise 2. For
        // index 40 (floor 2.0), step 3 takes indexes 36 to 42 and step 2 takes 35 to 41.
        int step = tempSelectedIndex != lastPosition && lastPosition != -1 ? 3 : 2;
        // Updated before the window is built, so the next call compares its selection against this
        // one.
        lastPosition = tempSelectedIndex;

        // The result always has eight entries: the zero floor followed by a run of seven.
        ArrayList<AdUtil.AdUnitFloor> adWindow = new ArrayList<>();
        adWindow.add(adThresholds.get(0));
        // With step 3 this branch covers indexes 98 and 99, with step 2 only 99; both get the top
        // seven floors, 30 to 50.
        if (tempSelectedIndex > adThresholds.size() - step) { // near the top of the list
            adWindow.addAll(adThresholds.subList(93, 100));
        } else if (tempSelectedIndex > 4) {
            if (step == 3) {
                // The selection lands at position 5 of the result, with two higher floors above
                // it.
                adWindow.addAll(adThresholds.subList(tempSelectedIndex - 4, tempSelectedIndex + 3)); // normal situation
            } else {
                // The selection lands at position 6 of the result, with one higher floor above it.
                adWindow.addAll(adThresholds.subList(tempSelectedIndex - 5, tempSelectedIndex + 2)); // normal situation
            }

        } else {
            // Indexes 0 to 4 get the fixed run of floors 0.08 to 0.3.
            adWindow.addAll(adThresholds.subList(1, 8));
        }
        return adWindow;
    }

    /**
     * Populates a NativeAdView with the loaded NativeAd and puts it into the holder.
     *
     * @param activity the activity used to inflate the ad view
     * @param adHolder the container that receives the ad view
     * @param layout   the layout resource of the native ad view
     */
    public final void populateNativeAd(final AppCompatActivity activity, LinearLayout adHolder, int layout) {
        // Returns without doing anything until an ad is held in nativeAd.
        if (nativeAd == null) return;

        WeakReference<AppCompatActivity> contextRef = new WeakReference<>(activity);
        if (contextRef.get() == null) return;

        final NativeAdView adView = (NativeAdView)
                contextRef.get().getLayoutInflater().inflate(layout, null);

        if (nativeAd != null && nativeAd.getResponseInfo() != null) {
            Log.e("AdNativeDialog", "     unified.getMediationAdapterClassName() " + nativeAd.getResponseInfo().getMediationAdapterClassName());
        }

        NativeAd unified = nativeAd;

        WeakReference<AppCompatActivity> contextRef1 = new WeakReference<>(activity);
        if (contextRef1.get() == null) return;
        // Screen width in pixels, used below to size the media view.
        Point screenSize = new Point();
        contextRef1.get()
                .getWindowManager()
                .getDefaultDisplay()
                .getSize(screenSize);

        // Set the media view. Media content will be automatically populated in the media view once
        // adView.setNativeAd() is called.
        MediaView mediaView = adView.findViewById(R.id.appinstall_media);
        // Stops the child views from taking focus.
        adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setMediaView(mediaView);
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        // The headline is guaranteed to be in every UnifiedNativeAd.
        try {
            ((TextView) adView.getHeadlineView()).setText(unified.getHeadline());
            ((TextView) adView.getBodyView()).setText(unified.getBody());
            ((Button) adView.getCallToActionView()).setText(unified.getCallToAction());

            // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
            // check before trying to display them.
            if (unified.getIcon() != null) {
                ((ImageView) adView.getIconView())
                        .setImageDrawable(unified.getIcon().getDrawable());
            }
        } catch (Exception e) {

        }

        // Runs outside the try block, so the headline and body are recoloured even when setting
        // one of the texts threw.
        if (textColor != 197) {
            ((TextView) adView.getHeadlineView()).setTextColor(textColor);
            ((TextView) adView.getBodyView()).setTextColor(textColor);
        }

        if (adView.getMediaView() != null)
            adView.getMediaView().setMediaContent(unified.getMediaContent());

        View imageView = adView.getMediaView();
        if (imageView != null) {
            // The height is the smaller of the dimension resource and the screen width divided by
            // the aspect ratio. For example, a 1080 px wide screen with ratio 2.0 gives 540 px
            // unless the dimension is smaller. Ratios at or below 0.1 keep the dimension height.
            final float aspectRatio = unified.getMediaContent().getAspectRatio();
            int imageViewHeight = (int) (contextRef1.get().getResources().getDimension(R.dimen.admob_native_ad_image_extra_dimen));
            if (!(aspectRatio <= .1f)) {
                imageViewHeight = Math.min((int) (screenSize.x / aspectRatio), imageViewHeight);
            }
            imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageViewHeight));
        }

        // INVISIBLE hides each missing asset's view but keeps its space in the layout.
        if (unified.getPrice() == null) {
            View priceView = adView.getPriceView();
            if (priceView != null) priceView.setVisibility(View.INVISIBLE);
        }

        if (unified.getStore() == null) {
            View storeView = adView.getStoreView();
            if (storeView != null) storeView.setVisibility(View.INVISIBLE);
        }

        if (unified.getStarRating() == null) {
            View starRatingView = adView.getStarRatingView();
            if (starRatingView != null) {
                starRatingView.setVisibility(View.INVISIBLE);
            }
        }
        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(unified);

        // With no holder, the view is populated but never shown.
        if (adHolder == null) return;
        // Clears earlier content so the holder shows only this ad.
        adHolder.removeAllViews();
        adHolder.addView(adView);
    }

    /**
     * Loads a native ad using the unit at the current position of the waterfall.
     *
     * @param activity the activity the ad is loaded for
     */
    public final void loadAd(final AppCompatActivity activity) {
        // The reference is null only when activity is null, because the parameter keeps it
        // reachable.
        WeakReference<AppCompatActivity> contextRef = new WeakReference<AppCompatActivity>(activity).get() == null ? null : new WeakReference<>(activity);
        if (contextRef == null) return;

        // Saved so the impression log reports the position this request used, even if later
        // failures move adIdIndex.
        currentAdIndex = adIdIndex;
        // get highest ad
        AdUtil.AdUnitFloor unit = (AdUtil.AdUnitFloor) activeAdList.get(7 - adIdIndex);
        String unitId = activity.getString(unit.adUnitResId);

        // The loaded ad goes to the callback given to forNativeAd; the listener below only reacts
        // to the outcome and the impression.
        AdLoader.Builder builder = new AdLoader.Builder(contextRef.get(), unitId);
        builder.forNativeAd(new NativeAdLoadCallback(AdNativeDialog.this, contextRef, unitId, 3));

        AdLoader adLoader = builder.withAdListener
                (new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Handle the failure by logging, altering the UI, and so on.
                        super.onAdFailedToLoad(adError);

                        // If the activity has been collected by the time this runs, the failure is
                        // ignored and no further request is made.
                        if (contextRef.get() == null) return;
                        handleLoadFailure(contextRef.get(), adError);
                    }

                    @Override
                    public void onAdLoaded() {
                        if (contextRef.get() == null) return;

                        // Rebuilds the waterfall around the floor that just filled.
                        handleAdLoaded(contextRef.get());
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        // Uses the text "null" when the adapter name is missing.
                        String network = nativeAd != null && nativeAd.getResponseInfo() != null && nativeAd.getResponseInfo().getMediationAdapterClassName() != null ?
                                nativeAd.getResponseInfo().getMediationAdapterClassName() : "null";
                        // The unit this request was made for, as handleAdLoaded may already have
                        // rebuilt the list.
                        AdUtil.logAdImpression(contextRef.get(), "native", unit.floor, contextRef.get().getClass().getSimpleName(), currentAdIndex, network, 0L);
                    }

                }).build();

        // The request is asynchronous; its outcome arrives through the listener above, which may
        // start the next loadAd.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Runs on each failed request: it counts the failure and then either requests the next lower
     * position or ends the round.
     */
    private void handleLoadFailure(AppCompatActivity activity, LoadAdError adError) {
        WeakReference<AppCompatActivity> contextRef = new WeakReference<AppCompatActivity>(activity).get() == null ? null : new WeakReference<>(activity);
        if (contextRef == null) return;

        // The same position loadAd requested, because with eight entries size - 1 - adIdIndex
        // equals 7 - adIdIndex.
        int i = activeAdList.size() - 1 - adIdIndex;

        AdUtil.AdUnitFloor workingAdUnit = (AdUtil.AdUnitFloor) activeAdList.get(i);

        Log.e("AdNativeDialog", "price: " + workingAdUnit.floor);

        Log.e("AdNativeDialog", "onAdFailedToLoad " + adError.toString());
        if (failCount >= 8) return;

        // Failures above the zero floor are counted and retried one step lower. A failure at the
        // zero floor stops without another request and resets the state, so the next load starts
        // from the highest floor; after seven earlier failures the count reaches 8 and the state
        // resets below. With the default list, floors 15, 10, 6, 4, 2, 1 and 0.5 fail (count 1 to
        // 7), then 0 fails and everything resets.
        if (failCount >= 7 || workingAdUnit.floor != 0) {
            failCount += 1;
        } else {
            Log.e("AdNativeDialog", "failed ad, stopped asking");
            failCount = 0;
            adIdIndex = 0;
            return;
        }

        // move on to the next unit of the waterfall
        if (failCount < 8) {
            // Moves one position down the list, toward lower floors, and the modulo keeps it
            // within the list size. With the default list, a failure at 15 (adIdIndex 0) gives
            // adIdIndex 1, which requests floor 10 at position 6.
            adIdIndex = (adIdIndex + 1) % activeAdList.size();
            int[] adUnitsDescending = new int[activeAdList.size()];
            for (int ii = activeAdList.size() - 1; ii >= 0; ii--) {
                adUnitsDescending[activeAdList.size() - 1 - ii] = ((AdUtil.AdUnitFloor) activeAdList.get(ii)).adUnitResId;
            }

            // Each counted failure sends one new request, so a round starting from a zero count
            // sends at most eight requests.
            loadAd(activity);
        } else {
            // The eighth counted failure ends the round, and the next loadAd starts again from the
            // highest floor.
            failCount = 0;
            adIdIndex = 0;
        }
    }

    /**
     * Runs when a request fills: it clears the fail count and replaces activeAdList for the next
     * request.
     */
    private void handleAdLoaded(AppCompatActivity activity) {
        WeakReference<AppCompatActivity> contextRef = new WeakReference<AppCompatActivity>(activity).get() == null ? null : new WeakReference<>(activity);
        if (contextRef == null) return;

        Log.e("AdNativeDialog", "adIdIndex " + adIdIndex);
        // A fill ends the round, so the next round again gets up to eight tries.
        failCount = 0;
        // Position of the unit that filled; adIdIndex is kept, so the next loadAd requests the
        // same position in the rebuilt list.
        int index = activeAdList.size() - 1 - adIdIndex;

        AdUtil.AdUnitFloor workingAdUnit = (AdUtil.AdUnitFloor) activeAdList.get(index);

        Log.e("AdNativeDialog", "native opened ad: " + workingAdUnit.floor);

        // A fill at the zero floor spreads a new low waterfall; a fill at any other floor centres
        // a window on that floor.
        if (indexOf(workingAdUnit) == 0) {
            int secondSlotIndex = indexOf((AdUtil.AdUnitFloor) activeAdList.get(1));
            // spread eight floors evenly from the lowest up to the second entry
            int parts = 7;
            // Example: with the second entry at index 11 (floor 0.5), round(11 / 7 * ii) gives 0,
            // 2, 3, 5, 6, 8, 9, 11, which are floors 0, 0.12, 0.15, 0.2, 0.25, 0.35, 0.4 and 0.5.
            // When the second entry is below index 7, the spread is skipped and buildAdWindow is
            // used instead.
            int[] newWaterfallFloorIndexes = secondSlotIndex >= parts ? new int[parts + 1] : null;
            for (int ii = 0; newWaterfallFloorIndexes != null && ii < parts + 1; ii++) {
                newWaterfallFloorIndexes[ii] = Math.round(secondSlotIndex / (float) parts * ii);
            }

            if (newWaterfallFloorIndexes != null) {
                for (int ii = 0; ii < newWaterfallFloorIndexes.length; ii++) {
                    activeAdList.set(ii, adThresholds.get(newWaterfallFloorIndexes[ii]));
                }
            } else {
                int filledIndex = indexOf((AdUtil.AdUnitFloor) activeAdList.get(index));
                // filledIndex is 0 here, so either step yields floor 0 plus floors 0.08 to 0.3.
                activeAdList = buildAdWindow(filledIndex);
            }
        } else {
            int filledIndex = indexOf((AdUtil.AdUnitFloor) activeAdList.get(index));
            // For example, a first fill at 4.0 (index 55, step 2) gives the list 0, 3.15, 3.3,
            // 3.45, 3.6, 3.75, 4.0, 4.25.
            activeAdList = buildAdWindow(filledIndex);
        }
        StringBuilder str = new StringBuilder();
        for (AdUtil.AdUnitFloor a : ((ArrayList<AdUtil.AdUnitFloor>) activeAdList)) {
            str.append(a.floor).append(", ");
        }
        Log.e("AdNativeDialog", "native opened new ad list: " + str);
    }

    /**
     * Declares no methods, and nothing in this class calls the listener field.
     */
    public interface Listener {
    }


}
