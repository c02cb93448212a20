// Stand-in for Google Mobile Ads (not rebuilt): no ad is ever served; every load fails with no fill.
// AdActivity: an empty Activity (the app only compares activity classes with it).
package com.google.android.gms.ads;

import android.app.Activity;

public final class AdActivity extends Activity {
}
