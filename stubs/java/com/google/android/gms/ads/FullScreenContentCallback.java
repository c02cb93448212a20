// Stand-in for Google Mobile Ads (not rebuilt): no ad is ever served; every load fails with no fill.
// FullScreenContentCallback: never called, as no full-screen ad is loaded.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
