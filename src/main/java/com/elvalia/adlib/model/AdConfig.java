/*
 * Gson fills this holder from the remote JSON by field name. Keys missing from the JSON keep the
 * Java defaults, so the flags read false and getWaterfallIndexes() can return null.
 */
package com.elvalia.adlib.model;

/**
 * The remote ad config ("ad_config_v3"/"ad_config_v4" JSON, read with Gson).
 */
public final class AdConfig {
    private int[] waterfallIndexes;
    private boolean interstitialEnabled;
    private boolean rewardedInterstitialEnabled;
    private boolean appOpenNormalMode;

    /** Up to eight 1-based price-step indexes, highest floor last. */
    public int[] getWaterfallIndexes() {
        // The array itself is returned, so every caller shares it.
        return waterfallIndexes;
    }

    public boolean isInterstitialEnabled() {
        return interstitialEnabled;
    }

    public boolean isRewardedInterstitialEnabled() {
        return rewardedInterstitialEnabled;
    }

    /** True: a loaded app-open ad waits for the next start instead of showing at once. */
    public boolean isAppOpenNormalMode() {
        return appOpenNormalMode;
    }
}
