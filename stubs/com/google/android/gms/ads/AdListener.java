// Stand-in for Google Mobile Ads' AdListener (not served here).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }

    /** onAdLoaded under the name AdBanner overrides. */
    public void C() {
    }

    /** onAdImpression under the name AdBanner overrides. */
    public void v() {
    }
}
