// Stand-in for Google Mobile Ads' banner view (not served here): a load is recorded and never fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    /** Nothing here draws the banner, so its size is not kept. */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.requestNoFill("banner", adUnitId, error -> {
            if (adListener != null && !destroyed) adListener.onAdFailedToLoad(error);
        });
    }

    /** Null: no ad is ever loaded here. */
    public ResponseInfo getResponseInfo() {
        return null;
    }

    public void destroy() {
        // Here this only keeps a pending no-fill callback from reaching the listener, where Google
        // Mobile Ads also frees the banner's resources.
        destroyed = true;
    }
}
