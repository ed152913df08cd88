// Stand-in for Google Mobile Ads' AdSize (not served here), with the members AdBanner calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {
    private final int height;

    /** Only the height (dp) is kept: nothing here draws the banner. */
    public AdSize(int width, int height) {
        this.height = height;
    }

    /**
     * The anchored adaptive banner size for this width (dp) in the current orientation: 15% of
     * the screen's height, kept between 50 and 90 dp.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenHeight = Math.round(metrics.heightPixels / metrics.density);
        return new AdSize(width, Math.max(50, Math.min(90, Math.round(screenHeight * 0.15f))));
    }

    /** The height in pixels. */
    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
