/*
 * Chooses which interstitial ad unit to request by walking a ladder of price floors, and keeps the
 * loaded ad in static state. priceSteps is the full rising ladder, and activePrices is the working
 * subset: updateActivePrices can overwrite it by ladder index, and selectPriceList can build a
 * candidate subset from a floor index. getPriceIds turns activePrices into resource ids with the
 * highest floor first. loadAd requests the unit at priceIndex in that order and, on each failure,
 * steps down the ladder and retries until a success, a zero floor or the retry cap. All state is
 * static and shared by every caller.
 */
package com.elvalia.adlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.elvalia.sticker_maker.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class AdInterstitial {

    /**
     * Set by a successful load and cleared to null at the start of every loadAd call, so it stays
     * null while a request is pending and after a failed one.
     */
    public static InterstitialAd interstitialAd;

    /** When the last full-screen ad (interstitial or app-open) was dismissed. */
    public static long lastAdDismissTime;

    /**
     * Holds 100 entries in strictly rising floor order, from 0.0 at index 0 to 50.0 at index 99.
     * selectPriceList, updateActivePrices and the activePrices defaults all address it by index,
     * so inserting or removing an entry shifts every such index.
     */
    public static final List<AdUtil.AdUnitFloor> priceSteps = new ArrayList<AdUtil.AdUnitFloor>() {
        {
            add(new AdUtil.AdUnitFloor(R.string.inter_0000, 0.0f));

            add(new AdUtil.AdUnitFloor(R.string.inter_0008, 0.08f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0012, 0.12f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0015, 0.15f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0018, 0.18f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0020, 0.20f));

            add(new AdUtil.AdUnitFloor(R.string.inter_0025, 0.25f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0030, 0.30f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0035, 0.35f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0040, 0.40f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0045, 0.45f));

            add(new AdUtil.AdUnitFloor(R.string.inter_0050, 0.50f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0055, 0.55f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0060, 0.60f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0065, 0.65f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0070, 0.70f));

            add(new AdUtil.AdUnitFloor(R.string.inter_0075, 0.75f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0080, 0.80f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0085, 0.85f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0090, 0.90f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0095, 0.95f));

            add(new AdUtil.AdUnitFloor(R.string.inter_0100, 1.00f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0110, 1.10f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0115, 1.15f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0120, 1.20f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0125, 1.25f));

            add(new AdUtil.AdUnitFloor(R.string.inter_0130, 1.30f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0135, 1.35f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0140, 1.40f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0145, 1.45f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0150, 1.50f));

            add(new AdUtil.AdUnitFloor(R.string.inter_0155, 1.55f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0160, 1.60f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0165, 1.65f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0170, 1.70f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0175, 1.75f));

            add(new AdUtil.AdUnitFloor(R.string.inter_0180, 1.80f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0185, 1.85f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0190, 1.90f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0195, 1.95f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0200, 2.00f));

            add(new AdUtil.AdUnitFloor(R.string.inter_0205, 2.05f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0215, 2.15f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0225, 2.25f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0235, 2.35f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0245, 2.45f));

            add(new AdUtil.AdUnitFloor(R.string.inter_0255, 2.55f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0270, 2.70f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0285, 2.85f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0300, 3.00f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0315, 3.15f));

            add(new AdUtil.AdUnitFloor(R.string.inter_0330, 3.30f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0345, 3.45f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0360, 3.60f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0375, 3.75f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0400, 4.00f));

            add(new AdUtil.AdUnitFloor(R.string.inter_0425, 4.25f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0450, 4.50f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0475, 4.75f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0500, 5.00f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0550, 5.50f));

            add(new AdUtil.AdUnitFloor(R.string.inter_0600, 6.00f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0650, 6.50f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0700, 7.00f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0750, 7.50f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0800, 8.00f));

            add(new AdUtil.AdUnitFloor(R.string.inter_0850, 8.50f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0900, 9.00f));
            add(new AdUtil.AdUnitFloor(R.string.inter_0950, 9.50f));
            add(new AdUtil.AdUnitFloor(R.string.inter_1000, 10.0f));
            add(new AdUtil.AdUnitFloor(R.string.inter_1050, 10.5f));

            add(new AdUtil.AdUnitFloor(R.string.inter_1100, 11.0f));
            add(new AdUtil.AdUnitFloor(R.string.inter_1150, 11.5f));
            add(new AdUtil.AdUnitFloor(R.string.inter_1200, 12.0f));
            add(new AdUtil.AdUnitFloor(R.string.inter_1250, 12.5f));
            add(new AdUtil.AdUnitFloor(R.string.inter_1300, 13.0f));

            add(new AdUtil.AdUnitFloor(R.string.inter_1350, 13.5f));
            add(new AdUtil.AdUnitFloor(R.string.inter_1400, 14.0f));
            add(new AdUtil.AdUnitFloor(R.string.inter_1450, 14.5f));
            add(new AdUtil.AdUnitFloor(R.string.inter_1500, 15.0f));
            add(new AdUtil.AdUnitFloor(R.string.inter_1600, 16.0f));

            add(new AdUtil.AdUnitFloor(R.string.inter_1700, 17.0f));
            add(new AdUtil.AdUnitFloor(R.string.inter_1800, 18.0f));
            add(new AdUtil.AdUnitFloor(R.string.inter_1900, 19.0f));
            add(new AdUtil.AdUnitFloor(R.string.inter_2000, 20.0f));
            add(new AdUtil.AdUnitFloor(R.string.inter_2100, 21.0f));

            add(new AdUtil.AdUnitFloor(R.string.inter_2200, 22.0f));
            add(new AdUtil.AdUnitFloor(R.string.inter_2300, 23.0f));
            add(new AdUtil.AdUnitFloor(R.string.inter_2400, 24.0f));
            add(new AdUtil.AdUnitFloor(R.string.inter_2500, 25.0f));
            add(new AdUtil.AdUnitFloor(R.string.inter_2600, 26.0f));

            add(new AdUtil.AdUnitFloor(R.string.inter_2700, 27.0f));
            add(new AdUtil.AdUnitFloor(R.string.inter_2800, 28.0f));
            add(new AdUtil.AdUnitFloor(R.string.inter_3000, 30.0f));
            add(new AdUtil.AdUnitFloor(R.string.inter_3200, 32.0f));
            add(new AdUtil.AdUnitFloor(R.string.inter_3500, 35.0f));

            add(new AdUtil.AdUnitFloor(R.string.inter_3800, 38.0f));
            add(new AdUtil.AdUnitFloor(R.string.inter_4200, 42.0f));
            add(new AdUtil.AdUnitFloor(R.string.inter_4600, 46.0f));
            add(new AdUtil.AdUnitFloor(R.string.inter_5000, 50.0f));
        }
    };

    /**
     * Position in getPriceIds order, so 0 means the highest active floor, not an index into
     * priceSteps. A successful load does not reset it, so the next loadAd starts at the step that
     * last succeeded or where a stopped chain left it.
     */
    public static int priceIndex = 0;

    /**
     * Selection algorithm:
     * - Always contains the lower bound
     * - Always contains the floor value passed into selectPriceList as an active element
     * - Other elements within stepCount are distributed by simple bucket selection
     */
    public static ArrayList selectPriceList(int floor) {
        // floor is an index into priceSteps, not a price. The result is a new list of at most
        // eight entries, and activePrices is left untouched.
        ArrayList<AdUtil.AdUnitFloor> activePrices = new ArrayList<>();
        // Upper bucket spans seven ladder indices from floor; floor 6 gives spreadIndices(6, 13,
        // 5), which yields 6, 7, 9, 10 and 12.
        int upperBound = floor + 7;
        int stepCount = 5;
        // Start index of the lower bucket, set per band below; every band that reaches the spread
        // sets it to 3 or more.
        int lowerStepCount = 0;

        // Adjust the range relative to the floor in sequential sets
        if (floor <= 5) {
            // Floors up to index 5 take the first eight ladder steps, 0.0 through 0.25, without
            // any spreading.
            for (int i = 0; i < 8; i++) {
                activePrices.add(priceSteps.get(i));
            }

            return activePrices;
        } else if (floor <= 9) {
            lowerStepCount = 3;
        } else if (floor <= 14) {
            lowerStepCount = 6;
        } else if (floor <= 27) {
            // From this band up the upper bucket shrinks to four or three picks, which leaves more
            // of the seven non-zero slots to the lower bucket.
            stepCount = 4;
            lowerStepCount = 7;
        } else if (floor <= 38) {
            stepCount = 3;
            lowerStepCount = 11;
        } else if (floor <= 50) {
            stepCount = 3;
            lowerStepCount = 13;
        } else if (floor <= 74) {
            stepCount = 3;
            lowerStepCount = 16;
        } else if (floor <= 89) {
            stepCount = 3;
            lowerStepCount = 21;
        } else if (floor <= 96) {
            // 99 is the last ladder index, so this band's upper bucket can reach the top of
            // priceSteps; floor 90 gives 90, 93 and 96.
            upperBound = 99;
            stepCount = 3;
            lowerStepCount = 30;
        } else {
            // Any floor above 96, including indices past the ladder, gets a fixed set: 0.0, 2.45,
            // 6.50, 12.5, 25.0, 42.0, 46.0 and 50.0.
            activePrices.add(priceSteps.get(0));
            activePrices.add(priceSteps.get(45));
            activePrices.add(priceSteps.get(62));
            activePrices.add(priceSteps.get(74));
            activePrices.add(priceSteps.get(89));
            activePrices.add(priceSteps.get(97));
            activePrices.add(priceSteps.get(98));
            activePrices.add(priceSteps.get(99));

            return activePrices;
        }

        // Calculate upper bucket, starting at the floor argument
        int[] highActivePrices = spreadIndices(
                floor,
                upperBound,
                stepCount);

        // Spread remaining prices below the upper bucket
        int[] lowActivePrices = spreadIndices(
                lowerStepCount,
                floor,
                7 - highActivePrices.length);

        // The zero-floor entry always leads; with floor 6 the lower bucket is spreadIndices(3, 6,
        // 2) = 3, 5, so the full result is indices 0, 3, 5, 6, 7, 9, 10, 12.
        activePrices.add(priceSteps.get(0)); // minimum possible price

        for (int i : lowActivePrices) {
            activePrices.add(priceSteps.get(i));
        }

        for (int i : highActivePrices) {
            activePrices.add(priceSteps.get(i));
        }

        // Replace the lowest non-zero prices with the minimum price
        for (int i = 0; i < activePrices.size(); i++) {
            // Any entry at ladder index 1 or 2, or one indexOfPrice cannot find (-1), becomes the
            // zero-floor entry. Index 0 maps to itself, so the list can hold that entry more than
            // once.
            if (indexOfPrice(activePrices.get(i)) < 3) {
                activePrices.set(i, priceSteps.get(0));
            }
        }

        return activePrices;
    }

    /**
     * Linear scan that returns the first ladder position whose entry matches by
     * AdUnitFloor.equals, or -1 when none does.
     */
    public static int indexOfPrice(final AdUtil.AdUnitFloor adUnitFloor) {
        for (int i = 0; i < priceSteps.size(); i++) {
            if (priceSteps.get(i).equals(adUnitFloor)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * n of zero gives an empty array, and a range smaller than n collapses to the single index
     * lowerLimit; otherwise exactly n indices are returned, starting at lowerLimit.
     */
    public static int[] spreadIndices(int lowerLimit, int upperLimit, int n) {
        int[] res;
        int range = upperLimit - lowerLimit;

        if (n == 0) {
            res = new int[]{};
        } else if (range >= n) {
            res = new int[n];
            for (int i = 0; i < n; i++) {
                // Divides as float before rounding: with range 7 and n 5 the offsets are round(1.4
                // * i) = 0, 1, 3, 4, 6. Since range >= n each step is at least 1, so the last
                // offset stays below range and every index stays under upperLimit.
                res[i] = lowerLimit + Math.round((float) range / n * i);
            }
        } else {
            res = new int[]{lowerLimit};
        }

        return res;
    }

    /**
     * Reverses activePrices, so with the default list index 0 is the 25.0 unit and the last index
     * is the 0.0 unit; the length always equals activePrices.size().
     */
    public static int[] getPriceIds() {
        int[] res = new int[activePrices.size()];

        for (int i = activePrices.size() - 1; i >= 0; i--) {
            res[activePrices.size() - 1 - i] = activePrices.get(i).adUnitResId;
        }

        return res;
    }

    @SuppressLint("MissingPermission")
    public static void loadAd(Context cxt) {
        // Only the load callback keeps this reference; once the context is gone the retry chain
        // ends at the check in onAdFailedToLoad.
        WeakReference<Context> context = new WeakReference<>(cxt);

        if (context.get() == null) return;

        interstitialAd = null;

        int[] priceList = getPriceIds();
        // Falls back to the first id, the highest floor, when priceIndex is out of range; an empty
        // activePrices would make this read throw.
        int adUnitResId = priceList[0];

        if (priceIndex >= 0 && priceIndex < priceList.length) {
            adUnitResId = priceList[priceIndex];
        }

        AdRequest request = new AdRequest.Builder().build();
        InterstitialAd.load(context.get(), context.get().getString(adUnitResId), request, new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                interstitialAd = ad;
                // Each paid event is handed to Utils together with the context and the ad; by then
                // the context may have been cleared.
                ad.setOnPaidEventListener(adValue -> Utils.sendAppsFlyerLog(context.get(), ad, adValue));

                // Both counts are reset on success, so MAX_TRY caps the retries of one load chain.
                retryCount = 0;
                failCount = 0;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                adError.getMessage();

                if (context.get() == null) return;
                // Raised on every failure, including those that end the chain without a retry.
                retryCount++;

                Log.e("AdInterstitial", "interFailCount " + failCount);
                int MAX_TRY = 8;
                // With the default eight steps and a chain starting at index 0, failures walk from
                // 25.0 down to 0.60 while failCount rises to 7. The 0.0 step then fails with
                // failCount at 7, so the zero check is skipped, priceIndex wraps to 0 and 25.0 is
                // tried once more as failCount reaches 8. Any later failure makes no request.
                if (failCount < MAX_TRY) {
                    // Reads the same entry loadAd requested when priceIndex is in range, because
                    // getPriceIds reverses activePrices.
                    float price = activePrices.get(activePrices.size() - 1 - priceIndex).floor;
                    Log.e("AdInterstitial", "price: " + price);

                    if (failCount < MAX_TRY - 1) {
                        // A failed zero floor before the last allowed attempt ends the chain.
                        // priceIndex stays on that step and failCount is not reset, so the next
                        // loadAd starts at the zero floor and keeps counting.
                        if (price == 0) {
                            return;
                        }
                    }

                    // Modulo wraps from the lowest floor back to the highest.
                    priceIndex = (priceIndex + 1) % getPriceIds().length;

                    loadAd(context.get());
                    Log.e("AdInterstitial", "onAdFailedToLoad " + adError);

                    failCount++;
                }
            }
        });

        // Runs as soon as the request is issued, not when it completes, so it records the step of
        // the latest request.
        lastPriceIndex = priceIndex;
    }

    public static int lastPriceIndex;
    public static int retryCount;

    /**
     * Default working set from priceSteps indices 0, 13, 30, 45, 55, 62, 74 and 89, i.e. 0.0,
     * 0.60, 1.50, 2.45, 4.00, 6.50, 12.5 and 25.0. getPriceIds puts the last entry first, so this
     * rising order makes index 0 the highest floor.
     */
    public static List<AdUtil.AdUnitFloor> activePrices = new ArrayList<AdUtil.AdUnitFloor>() {
        {
            add(priceSteps.get(0));

            add(priceSteps.get(13));
            add(priceSteps.get(30));
            add(priceSteps.get(45));

            add(priceSteps.get(55));
            add(priceSteps.get(62));
            add(priceSteps.get(74));
            add(priceSteps.get(89));
        }
    };
    /**
     * Counts retries issued within a chain; once it reaches 8 no further retry is made until a
     * success resets it.
     */
    public static int failCount;

    /**
     * Overwrites activePrices in place, position i taking priceSteps entry pricePoints[i], and
     * never changes its size. Positions beyond the array keep their entries and null changes
     * nothing. An array longer than activePrices, or an index outside 0 to 99, throws.
     */
    public static void updateActivePrices(int[] pricePoints) {
        if (pricePoints != null) {
            for (int i = 0; i < pricePoints.length; i++) {
                activePrices.set(i, priceSteps.get(pricePoints[i]));
            }
        }
        for (AdUtil.AdUnitFloor adUnitFloor : activePrices) {
            float floor = adUnitFloor.floor;
        }
    }

}
