// Stand-in for the real Google Mobile Ads library: the ad service is not rebuilt; no ad ever fills.
package com.google.android.gms.ads;

/**
 * A request for an ad. It carries nothing.
 */
public class AdRequest {
    /** The error code every load ends in. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
