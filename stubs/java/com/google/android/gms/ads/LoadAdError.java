// Stand-in for Google Mobile Ads (not rebuilt): no ad is ever served; every load fails with no fill.
// LoadAdError: the error every load answers with (code 3, "No fill.").
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
