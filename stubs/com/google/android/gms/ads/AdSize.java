// Stand-in for the ad service's client library (no ad server exists here); see README.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A banner's size in dp.
 */
public class AdSize {
    /** The standard banner, 320 by 50 dp. */
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * An anchored banner as wide as asked, and a height that grows with the width (50 dp at
     * least, 15% of the width, 90 dp at most).
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, Math.min(90, Math.max(50, width * 15 / 100)));
    }
}
