// Stand-in for Google Mobile Ads (not rebuilt): no ad is ever served; every load fails with no fill.
// OnPaidEventListener: never called, as no ad is shown.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
