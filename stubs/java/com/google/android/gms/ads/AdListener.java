// Stand-in for Google Mobile Ads (not rebuilt): no ad is ever served; every load fails with no fill.
// AdListener: AdLoader.loadAd answers onAdFailedToLoad with no fill.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }
}
