// Stand-in for Google Mobile Ads (not rebuilt): no ad is ever served; every load fails with no fill.
// MediaContent: the media of a native ad (never served here).
package com.google.android.gms.ads;

public interface MediaContent {
    VideoController getVideoController();
}
