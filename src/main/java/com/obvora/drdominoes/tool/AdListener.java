package com.obvora.drdominoes.tool;

/** Tells GameActivity that the banner has an ad to show. */
public class AdListener extends com.google.android.gms.ads.AdListener {
    public boolean bHasAd = false;

    @Override
    public void onAdLoaded() {
        bHasAd = true;
    }
}
