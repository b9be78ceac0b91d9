// Stand-in for the real Google Mobile Ads library: the ad service is not rebuilt; no ad ever fills.
package com.google.android.gms.ads;

/**
 * Options for video ads. No video ever plays, so they are not kept.
 */
public class VideoOptions {

    private VideoOptions() {
    }

    public static class Builder {

        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
