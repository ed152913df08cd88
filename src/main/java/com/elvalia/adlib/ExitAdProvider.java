/*
 * Loads and shows one native ad at a time in the container chosen by refreshAd, trying ad units
 * from a ladder sorted by price. refreshAd draws whatever ad is cached. If no request is running
 * and the last loaded ad has had an impression, it then calls requestNativeAd, which asks for the
 * unit in the highest of eight active slots. On failure the listener retries the next lower slot
 * until a floor slot or eight failures end the chain. On success it rebuilds the slots around the
 * price that filled and re-enters refreshAd through refreshListener. All state lives in static
 * fields shared by every caller, so the flags, the slot list and the indexes must stay consistent
 * with each other.
 */
package com.elvalia.adlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvalia.sticker_maker.R;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import g.d.b.c.c0.c;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ExitAdProvider
{
    /**
     * Set by refreshAd to call refreshAd again; onAdLoaded invokes it, so each successful load
     * redraws the container with the new ad.
     */
    public static RefreshListener refreshListener;
    /**
     * Container and layout used by showNativeAd; refreshAd assigns both before its first
     * showNativeAd call.
     */
    public static int containerViewId;
    public static int layoutResId;
    public static int textColor;
    /**
     * Cleared when an ad loads and set again on its impression; refreshAd requests only while it
     * is true, so a loaded ad must be seen before the next one is asked for.
     */
    public static boolean isAdAvailable = true;
    /**
     * False from the start of requestNativeAd until its retry chain ends; refreshAd checks it so
     * that two request chains do not run at once.
     */
    public static boolean isIdle = true;
    /**
     * Price step index given to the previous buildAdSlots call, or -1 before the first; it decides
     * whether the new window keeps one or two steps above the filled step.
     */
    public static int lastRequestedIndex = -1;
    /**
     * Distance from the top slot: 0 requests slot 7, the highest price, and 7 requests slot 0.
     * Each failure advances it, and a load or a stopped chain resets it to 0.
     */
    public static int adIdIndex;
    /**
     * Consecutive failures in the current request chain; reaching 8 stops the chain.
     */
    public static int failureCount;
    /**
     * Holds the request start time until onAdLoaded turns it into elapsed milliseconds; retries do
     * not reset it, so the figure covers every failed attempt since refreshAd.
     */
    public static long requestTimeMillis;
    /**
     * Copies of adIdIndex and the slot price at request time, read by the load and impression
     * logs.
     */
    public static int shownAdIndex;
    public static float shownAdPrice;
    /**
     * One hundred ad units in ascending price order, with index 0 the 0.00 floor. Other code
     * addresses entries by fixed index (11, 21, 93 to 100 and more), so inserting or removing an
     * entry shifts every one of those references.
     */
    public static final List<AdUtil.AdIdAndPrice> priceSteps = new ArrayList<AdUtil.AdIdAndPrice>()
    {{
        add(new AdUtil.AdIdAndPrice(R.string.native_0000, 0.00f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0008, 0.08f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0012, 0.12f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0015, 0.15f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0018, 0.18f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0020, 0.20f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0025, 0.25f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0030, 0.30f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0035, 0.35f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0040, 0.40f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0045, 0.45f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0050, 0.50f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0055, 0.55f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0060, 0.60f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0065, 0.65f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0070, 0.70f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0075, 0.75f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0080, 0.80f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0085, 0.85f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0090, 0.90f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0095, 0.95f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0100, 1.00f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0110, 1.10f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0115, 1.15f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0120, 1.20f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0125, 1.25f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0130, 1.30f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0135, 1.35f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0140, 1.40f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0145, 1.45f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0150, 1.50f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0155, 1.55f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0160, 1.60f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0165, 1.65f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0170, 1.70f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0175, 1.75f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0180, 1.80f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0185, 1.85f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0190, 1.90f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0195, 1.95f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0200, 2.00f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0205, 2.05f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0215, 2.15f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0225, 2.25f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0235, 2.35f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0245, 2.45f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0255, 2.55f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0270, 2.70f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0285, 2.85f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0300, 3.00f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0315, 3.15f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0330, 3.30f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0345, 3.45f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0360, 3.60f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0375, 3.75f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0400, 4.00f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0425, 4.25f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0450, 4.50f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0475, 4.75f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0500, 5.00f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0550, 5.50f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0600, 6.00f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0650, 6.50f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0700, 7.00f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0750, 7.50f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0800, 8.00f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0850, 8.50f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0900, 9.00f));
        add(new AdUtil.AdIdAndPrice(R.string.native_0950, 9.50f));
        add(new AdUtil.AdIdAndPrice(R.string.native_1000, 10.0f));
        add(new AdUtil.AdIdAndPrice(R.string.native_1050, 10.5f));
        add(new AdUtil.AdIdAndPrice(R.string.native_1100, 11.0f));
        add(new AdUtil.AdIdAndPrice(R.string.native_1150, 11.5f));
        add(new AdUtil.AdIdAndPrice(R.string.native_1200, 12.0f));
        add(new AdUtil.AdIdAndPrice(R.string.native_1250, 12.5f));
        add(new AdUtil.AdIdAndPrice(R.string.native_1300, 13.0f));
        add(new AdUtil.AdIdAndPrice(R.string.native_1350, 13.5f));
        add(new AdUtil.AdIdAndPrice(R.string.native_1400, 14.0f));
        add(new AdUtil.AdIdAndPrice(R.string.native_1450, 14.5f));
        add(new AdUtil.AdIdAndPrice(R.string.native_1500, 15.0f));
        add(new AdUtil.AdIdAndPrice(R.string.native_1600, 16.0f));
        add(new AdUtil.AdIdAndPrice(R.string.native_1700, 17.0f));
        add(new AdUtil.AdIdAndPrice(R.string.native_1800, 18.0f));
        add(new AdUtil.AdIdAndPrice(R.string.native_1900, 19.0f));
        add(new AdUtil.AdIdAndPrice(R.string.native_2000, 20.0f));
        add(new AdUtil.AdIdAndPrice(R.string.native_2100, 21.0f));
        add(new AdUtil.AdIdAndPrice(R.string.native_2200, 22.0f));
        add(new AdUtil.AdIdAndPrice(R.string.native_2300, 23.0f));
        add(new AdUtil.AdIdAndPrice(R.string.native_2400, 24.0f));
        add(new AdUtil.AdIdAndPrice(R.string.native_2500, 25.0f));
        add(new AdUtil.AdIdAndPrice(R.string.native_2600, 26.0f));
        add(new AdUtil.AdIdAndPrice(R.string.native_2700, 27.0f));
        add(new AdUtil.AdIdAndPrice(R.string.native_2800, 28.0f));
        add(new AdUtil.AdIdAndPrice(R.string.native_3000, 30.0f));
        add(new AdUtil.AdIdAndPrice(R.string.native_3200, 32.0f));
        add(new AdUtil.AdIdAndPrice(R.string.native_3500, 35.0f));
        add(new AdUtil.AdIdAndPrice(R.string.native_3800, 38.0f));
        add(new AdUtil.AdIdAndPrice(R.string.native_4200, 42.0f));
        add(new AdUtil.AdIdAndPrice(R.string.native_4600, 46.0f));
        add(new AdUtil.AdIdAndPrice(R.string.native_5000, 50.0f));
    }};

    /**
     * Eight slots, lowest price first; requestNativeAd reads slot 7 - adIdIndex, so the list must
     * keep exactly eight entries. The defaults are steps 0, 11, 21, 40, 55, 61, 69 and 79, which
     * are prices 0.00, 0.50, 1.00, 2.00, 4.00, 6.00, 10.0 and 15.0.
     */
    public static List<AdUtil.AdIdAndPrice> activeAdSlots = new ArrayList<AdUtil.AdIdAndPrice>()
    {{
        add(priceSteps.get(0)); //.00

        add(priceSteps.get(11));
        add(priceSteps.get(21));
        add(priceSteps.get(40));
        add(priceSteps.get(55));

        add(priceSteps.get(61));
        add(priceSteps.get(69));

        add(priceSteps.get(79));
    }};

    /**
     * Latest delivered ad, replaced in the forNativeAd callback; showNativeAd draws nothing while
     * it is null.
     */
    public static NativeAd nativeAd;

    /**
     * Four candidate media heights, ordered to match the rising screen height to width ratios
     * tested in showNativeAd.
     */
    public static final int[] imageDimenResIds = {
            R.dimen.admob_native_ad_image_extra_dimen_1,
            R.dimen.admob_native_ad_image_extra_dimen_2,
            R.dimen.admob_native_ad_image_extra_dimen_3,
            R.dimen.admob_native_ad_image_extra_dimen_4
    };

    /**
     * Linear search using equals. Slots hold entries taken from priceSteps, so their lookup
     * succeeds; anything else gives -1.
     */
    public static int indexOfPriceStep(AdUtil.AdIdAndPrice priceStep)
    {
        for (int i = 0; i < priceSteps.size(); i++)
        {
            if (priceSteps.get(i).equals(priceStep))
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Builds a new list of ad slots around the given price step index
     */
    public static List<AdUtil.AdIdAndPrice> buildAdSlots(int priceStepIndex)
    {
        // Gives 3 when the filled step differs from the previous call, for a window with two steps
        // above it. Gives 2 on the first call or for a repeated step, for a window with one step
        // above it.
        int offsetSlotSize = (priceStepIndex == lastRequestedIndex || lastRequestedIndex == -1) ? 2 : 3;
        lastRequestedIndex = priceStepIndex;

        List<AdUtil.AdIdAndPrice> adSlots = new ArrayList<>();
        adSlots.add(priceSteps.get(0));

        // Near the top the window would run past index 99, so the top seven steps 93 to 99 are
        // used instead. The test is index > 98 for offset 2 and > 97 for offset 3, exactly the
        // cases whose end index would pass 100.
        if (priceStepIndex > priceSteps.size() - offsetSlotSize)
        {
            adSlots.addAll(priceSteps.subList(93, 100));
        }
        else if (priceStepIndex > 4)
        {
            // Trace for step 40: offset 3 gives subList(36, 43), steps 36 to 42, with the filled
            // step fifth; offset 2 gives steps 35 to 41. Either way seven entries are added, and
            // with the floor that makes eight slots.
            final int startIndex = offsetSlotSize == 3 ? priceStepIndex - 4 : priceStepIndex - 5;
            final int endIndex = offsetSlotSize == 3 ? priceStepIndex + 3 : priceStepIndex + 2;
            adSlots.addAll(priceSteps.subList(startIndex, endIndex));
        }
        else
        {
            // For steps 0 to 4 the window would start below index 1, so the fixed steps 1 to 7
            // follow the floor.
            adSlots.addAll(priceSteps.subList(1, 8));
        }

        return adSlots;
    }

    /**
     * Fills the ad slots from the remotely saved price step indexes
     */
    public static void loadRemoteAdList(Activity activityIn)
    {
        WeakReference<Activity> activity = new WeakReference<>(activityIn);

        if (activity.get() == null)
        {
            return;
        }

        // Leaves the slots unchanged when c.Y returns true for the activity.
        if (c.Y(activity.get()))
        {
            return;
        }

        int[] remoteAds = AdUtil.getRemoteAdIndexes(activity.get());

        for (int i = 0; i < remoteAds.length; i++)
        {
            // Remote values are read as one-based: each is decremented, and 0 or negatives clamp
            // to step 0, so 12 becomes step 11 (0.50).
            remoteAds[i] = Math.max(0, remoteAds[i] - 1);
        }

        // fill the slots
        for (int i = 0; i < remoteAds.length; i++)
        {
            // Overwrites slots in order from the lowest. The array must hold at most eight values,
            // each at most 100, or set or get throws IndexOutOfBoundsException. Slots past the
            // array length keep their old entries.
            activeAdSlots.set(i, priceSteps.get(remoteAds[i]));
        }

        StringBuilder sb = new StringBuilder();

        for (AdUtil.AdIdAndPrice activeAdSlot : activeAdSlots)
        {
            sb.append(activeAdSlot.price);
            sb.append(", ");
        }

        String adListLog = sb.toString();
        // Logs the resulting slot prices, lowest first, each followed by a comma.
        Log.e("ExitAdProvider", "remote ad list: " + adListLog);
    }

    /**
     * Draws the cached nativeAd into the container. It is called from refreshAd and again as soon
     * as the loader delivers an ad, and it needs containerViewId and layoutResId set first.
     */
    public static void showNativeAd(final AppCompatActivity activityIn)
    {
        if (nativeAd == null)
        {
            return;
        }

        WeakReference<Context> context = new WeakReference<Context>(activityIn);

        if (context.get() == null)
            return;

        // Null when the current activity has no such view; the ad view is then still built and
        // registered but never attached.
        LinearLayout container = ((AppCompatActivity) context.get()).findViewById(containerViewId);

        // Inflate the ad view that was retrieved.
        final NativeAdView adView = (NativeAdView)
                ((AppCompatActivity) context.get()).getLayoutInflater().inflate(layoutResId, null);

        //  retrieve the best image dimension and apply it
        Display display = ((AppCompatActivity) context.get()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // Example: 1080x2340 gives 2.17 and the fourth dimension. 1080x1920 gives 1.778, above
        // 1.7717777 but below the first threshold, so it gets the third. 720x1184 gives 1.644, so
        // it gets the first.
        float deviceRatio = (float) height / (float) width;

        float imageDimen = deviceRatio > 1.793999999947846
                ? ((AppCompatActivity) context.get()).getResources().getDimension(imageDimenResIds[3])
                : deviceRatio > 1.7717777f /* 1440x2560 */
                ? ((AppCompatActivity) context.get()).getResources().getDimension(imageDimenResIds[2])
                : deviceRatio > 1.6606666f /* 1440x2392 */
                ? ((AppCompatActivity) context.get()).getResources().getDimension(imageDimenResIds[1])
                : ((AppCompatActivity) context.get()).getResources().getDimension(imageDimenResIds[0]) /* 720x1184 */;
        // Truncates to whole pixels before the aspect ratio cap below.
        imageDimen = (int) imageDimen;

        // Register the asset views.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setMediaView((MediaView) adView.findViewById(R.id.appinstall_media));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        // A missing or differently typed asset view throws here and skips the remaining text and
        // icon assignments silently; the ad is still registered and shown.
        try
        {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

            if (nativeAd.getIcon() != null)
            {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            }
        }
        catch (Exception e)
        {
            // Ignored
        }

        // Set color
        ((TextView) adView.getHeadlineView()).setTextColor(textColor);
        ((TextView) adView.getBodyView()).setTextColor(textColor);

        if (adView.getMediaView() != null)
        {
            // Hands the media content to the media view only when the layout contains one.
            adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
        }

        FrameLayout mediaView = adView.getMediaView();

        if (mediaView != null)
        {
            float aspectRatio = nativeAd.getMediaContent().getAspectRatio();
            // Ratios at or below 0.1 skip the cap
            // and keep the screen-based height. Otherwise the height is width / ratio, capped by
            // that value; for example, 1080 / 1.91 gives 565.
            if (!(aspectRatio <= 0.1f))
            {
                imageDimen = Math.min((int) (width / aspectRatio), (int) imageDimen);
            }
            mediaView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) imageDimen));
        }

        String price = nativeAd.getPrice();

        // INVISIBLE rather than GONE, so the missing asset keeps its space and the layout does not
        // shift.
        if (price == null)
        {
            View priceView = adView.getPriceView();
            if (priceView != null)
            {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            }
        }

        String store = nativeAd.getStore();

        if (store == null)
        {
            View storeView = adView.getStoreView();
            if (storeView != null)
            {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            }
        }

        if (nativeAd.getStarRating() == null)
        {
            View starRatingView = adView.getStarRatingView();
            if (starRatingView != null)
            {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            }
        }

        // Register the populated ad view with this native ad.
        adView.setNativeAd(nativeAd);

        // Ensure that the parent view doesn't already contain an ad view.
        if (container != null)
        {
            // Drops the previous ad view so the container holds one ad at a time.
            container.removeAllViews();
            // Place the ad view into the parent.
            container.addView(adView);
        }
    }

    /**
     * Callback with no arguments that refreshAd installs to re-enter itself after a load.
     */
    public interface RefreshListener
    {
        void onRefresh();
    }

    /**
     * Shows the current ad and requests a new one when possible.
     */
    public static void refreshAd(final AppCompatActivity activityIn)
    {
        // Runs both on the first call and on each re-entry from refreshListener after a load.
        WeakReference<AppCompatActivity> activity = new WeakReference<>(activityIn);

        if (activity.get() == null)
        {
            return;
        }

        // Returns without drawing or requesting when c.Y returns true for the activity.
        if (c.Y(activity.get()))
        {
            return;
        }

        // Assign a refresh listener for an ad currently showing, if any, to continue the chain
        refreshListener = new RefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The activity may be gone when this fires; refreshAd then stops at its null
                // check.
                refreshAd(activity.get());
            }
        };

        // Reassigned on every call so that showNativeAd always targets this container and layout.
        containerViewId = R.id.exit_nativeAdContainer;
        layoutResId = R.layout.admob_native_ad_app_install_front;

        // Show any ad available
        showNativeAd(activity.get());

        // Request an ad only if possible
        if (isIdle && isAdAvailable)
        {
            // After a load isAdAvailable stays false until onAdImpression, so the refresh
            // triggered by onAdLoaded only redraws and sends no new request.
            Log.e("ExitAdProvider", "requesting new ad");

            // Holds the request start time; onAdLoaded() turns it into the delay until the ad is
            // opened.
            requestTimeMillis = System.currentTimeMillis();

            // Starts a chain at slot 7 - adIdIndex, which is the top slot unless a previous chain
            // stopped on a path that left adIdIndex raised.
            requestNativeAd(activity.get());
        }
    }

    /**
     * Requests one ad unit and attaches a listener that either retries the next lower slot or ends
     * the chain. isIdle is cleared first, so every exit path must set it back to true.
     */
    public static void requestNativeAd(final AppCompatActivity context_)
    {
        // Busy until this request is finished
        isIdle = false;

        WeakReference<Context> context = new WeakReference<Context>(context_);

        // Early returns restore isIdle, because no listener will run to do it.
        if (context.get() == null)
        {
            isIdle = true;
            return;
        }

        if (c.Y(context_))
        {
            isIdle = true;
            return;
        }

        // adIdIndex 0 gives slot 7, the highest price, and 7 gives the floor slot 0.
        AdUtil.AdIdAndPrice adIdNameAndPrice = activeAdSlots.get(7 - adIdIndex);

        // Kept separate from adIdIndex, which onAdLoaded() resets and onAdFailedToLoad() advances, so
        // the logs report the slot that was actually requested.
        shownAdIndex = adIdIndex;
        // The price of that slot, for the logs; onAdLoaded() may rebuild the slots before they run.
        shownAdPrice = adIdNameAndPrice.price;

        // Build the native ad loader
        String adUnitId = ((AppCompatActivity) context.get()).getString(adIdNameAndPrice.adIdResId);
        // A new loader is built for every request, including each retry.
        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(context.get(), adUnitId);

        // Stores the delivered ad and draws it at once into the container of the requesting
        // activity.
        adLoaderBuilder.forNativeAd(nativeAdIn -> {
            nativeAd = nativeAdIn;

            showNativeAd((AppCompatActivity) context.get());
        });

        AdListener adListener = new AdListener()
        {
            // ad opened
            @Override
            public void onAdLoaded()
            {
                // Turns the stored start time into the milliseconds from request to open, which
                // logAdLoaded reports.
                requestTimeMillis = System.currentTimeMillis() - requestTimeMillis;

                // Blocks new requests until this ad records an impression.
                isAdAvailable = false;

                // current ad is finished, open for a new one
                isIdle = true;

                if (refreshListener != null)
                {
                    // Re-enters refreshAd, which redraws but sends no request, because
                    // isAdAvailable was just cleared.
                    refreshListener.onRefresh();
                }

                if (context.get() == null)
                {
                    return;
                }

                WeakReference<Activity> activity = new WeakReference<Activity>((Activity) context.get());

                Log.e("ExitAdProvider", "adIdIndex " + adIdIndex);

                if (activity.get() != null)
                {
                    failureCount = 0;

                    // The slot that was requested, since adIdIndex has not changed since the
                    // request; it must be read before adIdIndex is reset below.
                    int openedAdIndex = activeAdSlots.size() - 1 - adIdIndex;

                    AdUtil.AdIdAndPrice adIdNameAndPrice = activeAdSlots.get(openedAdIndex);

                    Log.e("ExitAdProvider", "native opened ad: " + adIdNameAndPrice.price);

                    adIdIndex = 0;

                    int openedStepIndex = indexOfPriceStep(adIdNameAndPrice);

                    // The floor filled, so the next ladder is spread between the floor and the old
                    // second slot.
                    if (openedStepIndex == 0)
                    {
                        int secondSlotIndex = indexOfPriceStep(activeAdSlots.get(1));

                        // spread 8 slots evenly from the first price step up to the second slot's one
                        int[] items;
                        if (secondSlotIndex >= 7)
                        {
                            items = new int[8];
                            for (int i = 0; i < 8; i++)
                            {
                                // Trace with the second slot at step 11: i/7 × 11 rounds to 0, 2,
                                // 3, 5, 6, 8, 9 and 11, giving prices 0.00, 0.12, 0.15, 0.20,
                                // 0.25, 0.35, 0.40 and 0.50. The old second slot becomes the top,
                                // and a value of at least 7 keeps all eight steps distinct.
                                items[i] = Math.round(secondSlotIndex / 7.0f * i);
                            }
                        }
                        else
                        {
                            items = null;
                        }

                        if (items != null)
                        {
                            for (int i = 0; i < items.length; i++)
                            {
                                activeAdSlots.set(i, priceSteps.get(items[i]));
                            }
                        }
                        else
                        {
                            // With the second slot below step 7 this is buildAdSlots(0), which
                            // gives the floor plus steps 1 to 7.
                            activeAdSlots = buildAdSlots(indexOfPriceStep(activeAdSlots.get(openedAdIndex)));
                        }
                    }
                    else
                    {
                        // Example: step 40 (2.00) filling on the first call gives steps 35 to 41,
                        // so the next chain starts at step 41 (2.05).
                        activeAdSlots = buildAdSlots(indexOfPriceStep(activeAdSlots.get(openedAdIndex)));
                    }

                    StringBuilder sb = new StringBuilder();

                    for (AdUtil.AdIdAndPrice activeAdSlot : activeAdSlots)
                    {
                        sb.append(activeAdSlot.price);
                        sb.append(", ");
                    }

                    String adListLog = sb.toString();
                    Log.e("ExitAdProvider", "native opened new ad list: " + adListLog);
                }

                // Name of the mediation adapter that served the ad, or "null" when no response
                // info exists.
                String network = nativeAd != null && nativeAd.getResponseInfo() != null ? nativeAd.getResponseInfo().getMediationAdapterClassName() : "null";

                // Logs the price and index captured at request time, not the rebuilt slots, along
                // with the elapsed time of the whole chain.
                AdUtil.logAdLoaded(context.get(),
                        "native",
                        shownAdPrice,
                        context.get().getClass().getSimpleName(),
                        shownAdIndex,
                        requestTimeMillis,
                        network);
            }

            // ad failed to load
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError)
            {
                if (context.get() == null)
                {
                    return;
                }

                WeakReference<Activity> activity = new WeakReference<Activity>((Activity) context.get());
                if (activity.get() == null)
                {
                    return;
                }

                // The slot that was just requested, using the same index formula as
                // requestNativeAd.
                AdUtil.AdIdAndPrice adIdNameAndPrice = activeAdSlots.get(activeAdSlots.size() - 1 - adIdIndex);
                Log.e("ExitAdProvider", "price: " + adIdNameAndPrice.price);
                Log.e("ExitAdProvider", "onAdFailedToLoad " + loadAdError.toString());

                if (failureCount < 8)
                {
                    // A floor failure with fewer than 7 failures before it sends no further
                    // request; the state resets for the next refreshAd.
                    if (failureCount < 7 && adIdNameAndPrice.price == 0.00f)
                    {
                        Log.e("ExitAdProvider", "failed ad, stopped asking");
                        // Open for future calls, from the top slot
                        failureCount = 0;
                        isIdle = true;
                        adIdIndex = 0;
                    }
                    else
                    {
                        // Counts this failure; the eighth one ends the chain instead of retrying.
                        if (++failureCount < 8)
                        {
                            // Moves one slot down the ladder, toward the lower prices.
                            int nextAdIndex = adIdIndex + 1;

                            int slotCount = activeAdSlots.size();

                            int[] adIds = new int[slotCount];
                            for (int current = activeAdSlots.size() - 1; current >= 0; current--)
                            {
                                adIds[activeAdSlots.size() - 1 - current] = activeAdSlots.get(current).adIdResId;
                            }

                            // The remainder keeps the index inside the slot list.
                            adIdIndex = nextAdIndex % slotCount;
                            // Retries at once with the next lower unit; isIdle stays false, and
                            // the start time from refreshAd is kept.
                            requestNativeAd((AppCompatActivity) activity.get());
                        }
                        else
                        {
                            // stop asking
                            failureCount = 0;
                            // Open for future calls
                            isIdle = true;
                            adIdIndex = 0;
                        }
                    }
                }
            }

            // ad impression
            @Override
            public void onAdImpression()
            {
                // The loaded ad was seen, so the next refreshAd may request a new one.
                isAdAvailable = true;

                Log.e("ExitAdProvider", "onAdImpression");

                String network = nativeAd != null && nativeAd.getResponseInfo() != null ? nativeAd.getResponseInfo().getMediationAdapterClassName() : "null";

                // Logs the request-time price and slot index, with 0 as the final argument.
                AdUtil.logAdImpression(context.get(), "native",
                        shownAdPrice,
                        context.get().getClass().getSimpleName(),
                        shownAdIndex,
                        network,
                        0L);
            }
        };

        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        // Adds a null extras bundle for the FacebookAdapter class to the request.
        requestBuilder.addNetworkExtrasBundle(FacebookAdapter.class, null);
        // Attaches the listener, builds the loader and sends the request; results arrive later in
        // the callbacks above.
        adLoaderBuilder.withAdListener(adListener).build().loadAd(requestBuilder.build());
    }

}
