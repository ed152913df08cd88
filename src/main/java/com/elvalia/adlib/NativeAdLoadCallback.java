/*
 * Listener for one native-ad request. It stores the ad on the dialog before anything else, hooks
 * up revenue reporting, and then asks the dialog to lay the ad out in the current activity with
 * the app-install layout.
 */
package com.elvalia.adlib;

import androidx.appcompat.app.AppCompatActivity;

import com.elvalia.sticker_maker.R;
import com.google.android.gms.ads.nativead.NativeAd;

import java.lang.ref.WeakReference;

/**
 * Native-ad listener of AdNativeDialog: keeps the loaded ad, reports its paid events under its ad
 * unit, and shows it in the activity's native_ad_container (a screen without one shows nothing).
 * The last argument is the caller's own mark for the request; nothing here reads it.
 */
final class NativeAdLoadCallback implements NativeAd.OnNativeAdLoadedListener {
    private final AdNativeDialog dialog;
    private final WeakReference<AppCompatActivity> activityRef;
    private final String adUnitId;

    NativeAdLoadCallback(AdNativeDialog dialog, WeakReference<AppCompatActivity> activityRef, String adUnitId, int mark) {
        this.dialog = dialog;
        this.activityRef = activityRef;
        this.adUnitId = adUnitId;
    }

    @Override
    public void onNativeAdLoaded(NativeAd ad) {
        dialog.nativeAd = ad;
        ad.setOnPaidEventListener(adValue -> {
            // The activity is looked up on each paid event, so events that arrive after it is
            // collected are dropped.
            AppCompatActivity activity = activityRef.get();
            if (activity == null) return;
            // The mediation adapter class names the network; without response info or a name, the
            // literal "null" is sent.
            String network = ad.getResponseInfo() != null && ad.getResponseInfo().getMediationAdapterClassName() != null ?
                    ad.getResponseInfo().getMediationAdapterClassName() : "null";
            AdUtil.logPaidAdImpression(activity, "native", adUnitId, network, adValue);
        });
        // The ad stays on the dialog even when the activity is already gone and nothing is shown.
        AppCompatActivity activity = activityRef.get();
        if (activity == null) return;
        dialog.populateNativeAd(activity, activity.findViewById(R.id.native_ad_container), R.layout.admob_native_ad_app_install_front);
    }
}
