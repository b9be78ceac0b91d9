// Stand-in for the real Google Mobile Ads library: the ad service is not rebuilt; no ad ever fills.
package com.google.android.gms.ads;

/**
 * Controls an ad's video. There is never video content.
 */
public class VideoController {

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public boolean hasVideoContent() {
        return false;
    }

    public abstract static class VideoLifecycleCallbacks {

        public void onVideoEnd() {
        }
    }
}
