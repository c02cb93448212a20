// Stand-in for Google Mobile Ads (not rebuilt): no ad is ever served; every load fails with no fill.
// MobileAds: initialisation completes at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    /** How long a load takes to answer no fill (a callback that retries then cannot spin the looper). */
    public static final long NO_FILL_DELAY_MS = 1000;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        initialize(context, null);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            listener.onInitializationComplete(new InitializationStatus() {
            });
        }
    }
}
