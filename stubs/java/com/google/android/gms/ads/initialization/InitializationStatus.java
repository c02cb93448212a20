// Stand-in for Google Mobile Ads (not rebuilt): no ad is ever served; every load fails with no fill.
// InitializationStatus: what MobileAds.initialize hands to its listener.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
