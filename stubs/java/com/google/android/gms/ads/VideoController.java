// Stand-in for Google Mobile Ads (not rebuilt): no ad is ever served; every load fails with no fill.
// VideoController: keeps the callbacks it is given; no video ever plays.
package com.google.android.gms.ads;

public final class VideoController {
    private VideoLifecycleCallbacks callbacks;

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
