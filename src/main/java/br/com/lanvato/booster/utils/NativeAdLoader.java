/*
 * Loads native app-install ads and fills a NativeAppInstallAdView supplied by the caller. Callers
 * take the shared instance from getInstance, which stores the application context and clears
 * showProgress, may then call setShowProgress, and call loadAd2 with the view. loadAd2 hides the
 * view's first child, may overlay a spinner and starts an AdLoader. When an ad arrives, the
 * listener shows the child again, hides the spinner and passes the ad to populateAdView, which
 * binds each asset to its view by resource id.
 */
package br.com.lanvato.booster.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lanvato.booster.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

public class NativeAdLoader {

    /**
     * Application context stored by getInstance; used only to build the AdLoader.
     */
    private Context context;
    /**
     * Read once per loadAd2 call to decide whether that load gets a spinner.
     */
    private boolean showProgress;

    /**
     * The one shared instance, created on the first getInstance call and never replaced.
     */
    private static NativeAdLoader instance;

    private NativeAdLoader(){

    }

    /**
     * Each call resets showProgress to false and replaces the context with the caller's
     * application context, so no screen is kept. So setShowProgress must be called after
     * getInstance, and the last caller's context is used for every later load.
     */
    public static NativeAdLoader getInstance(Context context){

        if(instance == null){
            instance = new NativeAdLoader();
        }
        instance.setShowProgress(false);
        instance.setContext(context.getApplicationContext());

        return instance;
    }

    /**
     * Registers each asset view with adView before filling it, picks video or still image for the
     * main media, and hides price and rating when the ad has none; setNativeAd comes last, once
     * every asset view is registered.
     */
    private void populateAdView(NativeAppInstallAdView adView, NativeAppInstallAd nativeAppInstallAd){

        VideoController videoController = nativeAppInstallAd.getVideoController();

        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());

        // The layout holds both a MediaView and an ImageView; the branch below keeps one and hides
        // the other.
        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);

        // Apps can check the VideoController's hasVideoContent property to determine if the
        // NativeAppInstallAd has a video asset.
        if (videoController.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            // An ad with no images makes get(0) throw; the image view is then hidden rather than
            // left empty.
            try{
                mainImageView.setImageDrawable(
                        nativeAppInstallAd.getImages().get(0).getDrawable());
            } catch (Exception e){
                mainImageView.setVisibility(View.GONE);
            }

        }

        // INVISIBLE rather than GONE keeps the price's space in the layout, so the neighbouring
        // views keep their place whether or not the ad has a price.
        if (nativeAppInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Returns this so it can be chained, e.g.
     * getInstance(ctx).setShowProgress(true).loadAd2(view).
     */
    public NativeAdLoader setShowProgress(boolean show){
        this.showProgress = show;
        return this;
    }

    /**
     * Expects the view's first child to hold the ad content and hides it until an ad arrives; the
     * load is asynchronous and this returns at once.
     */
    public void loadAd2(final NativeAppInstallAdView adView){
        adView.getChildAt(0).setVisibility(View.INVISIBLE);

        // This load's own spinner, or null without one, so a later load neither swaps nor keeps it.
        final ProgressBar progressBar = showProgress
                ? new ProgressBar(adView.getContext(), null, android.R.attr.progressBarStyleSmall) : null;
        if(showProgress){
            progressBar.setIndeterminate(true);
            // The spinner sits centred in a full-size RelativeLayout added on top of the ad view's
            // children.
            RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            RelativeLayout progressLayout = new RelativeLayout(adView.getContext());
            progressLayout.setGravity(Gravity.CENTER);
            progressLayout.addView(progressBar);
            adView.addView(progressLayout, progressParams);
        }


        // Built with the stored application context and a fixed ad unit id; only app-install ads
        // are requested.
        AdLoader.Builder builder = new AdLoader.Builder(context, "ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN");
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                adView.getChildAt(0).setVisibility(View.VISIBLE);
                // The spinner is hidden, not removed.
                if(progressBar != null){
                    progressBar.setVisibility(View.GONE);
                }
                populateAdView(adView, ad);
            }
        });

        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()

                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // onAdFailedToLoad does nothing, so after a failure the first child stays invisible and
        // any spinner keeps showing.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * The context is kept until it is replaced. It is used to build the AdLoader; the spinner is
     * built with the ad view's own context.
     */
    public void setContext(Context context){
        this.context = context;
    }

}
