/* Stand-in: a local replacement for the service that is not served here (see README). */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public final int width, height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getPortraitAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
