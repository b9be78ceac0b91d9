// Stand-in for the real Google Mobile Ads library: the ad service is not rebuilt; no ad ever fills.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

import java.util.List;

/**
 * A native app-install ad. None is ever made, since no ad fills.
 */
public abstract class NativeAppInstallAd {

    public abstract VideoController getVideoController();

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract Image getIcon();

    public abstract List<Image> getImages();

    /** Null when the app has no price. */
    public abstract CharSequence getPrice();

    /** Null when the app has no rating. */
    public abstract Double getStarRating();

    /** An image asset of the ad. */
    public abstract static class Image {

        public abstract Drawable getDrawable();
    }

    public interface OnAppInstallAdLoadedListener {

        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
