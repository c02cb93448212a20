// Stand-in for Google Mobile Ads (not rebuilt): no ad is ever served; every load fails with no fill.
// AdRequest: an empty request.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
