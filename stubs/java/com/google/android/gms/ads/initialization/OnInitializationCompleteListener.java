// Stand-in for Google Mobile Ads (not rebuilt): no ad is ever served; every load fails with no fill.
// OnInitializationCompleteListener: called at once by MobileAds.initialize.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
