// Stand-in for Google Mobile Ads (play-services-ads, not served here): initialization, and a record of every ad request.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class MobileAds {

    /** One ad request: its format ("banner", "interstitial", "app_open", "native") and ad unit id. */
    public static final class Request {
        public final String format;
        public final String adUnitId;

        public Request(String format, String adUnitId) {
            this.format = format;
            this.adUnitId = adUnitId;
        }

        @Override
        public String toString() {
            return format + ":" + adUnitId;
        }
    }

    /** The native ad that native requests fill with; none unless a test sets it. */
    public static volatile NativeAd nativeFill;

    private static final List<Request> requests = new ArrayList<>();
    /** Nothing to start: no ad network runs behind this stand-in. */
    public static void initialize(Context context) {
    }

    /** Every ad request since the last clearRequests(), oldest first. */
    public static List<Request> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void clearRequests() {
        synchronized (requests) {
            requests.clear();
        }
    }

    /**
     * For the stand-in's loaders: records the request and, as the ad does not fill, hands
     * onFailed a "no fill" error later on the main looper, as the SDK answers.
     */
    public static void requestNoFill(String format, String adUnitId, final FailureCallback onFailed) {
        record(format, adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> onFailed.onFailed(
                new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads")));
    }

    /** For the stand-in's loaders: records one ad request. */
    public static void record(String format, String adUnitId) {
        synchronized (requests) {
            requests.add(new Request(format, adUnitId));
        }
    }

    public interface FailureCallback {
        void onFailed(LoadAdError error);
    }
}
