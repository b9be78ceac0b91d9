/*
 * Plays a boost animation while stepping through the user's apps, then records the boost time and
 * opens AnalysisBoostActivity. If BoostPrefs reports a recent boost, onCreate finishes at once and
 * calls openBoost without building the screen. Otherwise it starts a repeating ring cycle and
 * walks the app list one step every 350 ms, each step showing a package name and icon. Both loops
 * post to the single handler field. When the walk ends, animateRings(false) cancels the ring set,
 * and the exit dialog and onDestroy clear the handler.
 */
package br.com.lanvato.booster.views.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import br.com.lanvato.booster.R;
import br.com.lanvato.booster.preferences.BoostPrefs;
import br.com.lanvato.booster.model.AppInfo;
import br.com.lanvato.booster.utils.AppUtils;
import br.com.lanvato.booster.utils.NativeAdLoader;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.util.ArrayList;
import java.util.List;

public class BoostActivity extends BaseActivity {
    private TextView packageNameText;
    /**
     * Filled once in onCreate and read by index in animateApp.
     */
    private ArrayList<AppInfo> apps;
    private ImageView logo;
    private ImageView ring1, ring2;
    private Toolbar toolbar;
    /**
     * One AnimatorSet serves every ring cycle; it is cancelled before each restart and when the
     * walk ends.
     */
    private AnimatorSet ringAnimator;
    Handler handler = new Handler();

    /**
     * Each call shows app indexApp and posts the call for the next index 350 ms later; with 20
     * apps, the walk ends on the 21st call, about 7 seconds in.
     */
    private void animateApp(final int indexApp) {
        try {
            if (indexApp < apps.size()) {
                AppInfo app = apps.get(indexApp);
                final int nextIndex = indexApp + 1;
                packageNameText.setText(app.getPackageName());
                logo.setImageURI(app.getIconUri());

                List<Animator> list = new ArrayList<>();
                Animator fadeInLogo = ObjectAnimator.ofFloat(logo, "alpha", 0.0F, 1.0F);
                fadeInLogo.setDuration(500);
                fadeInLogo.setStartDelay(200);

                Animator scaleXlogo = ObjectAnimator.ofFloat(logo, "scaleX", 0.0F);
                Animator scaleYlogo = ObjectAnimator.ofFloat(logo, "scaleY", 0.0F);
                scaleXlogo.setDuration(500);
                scaleYlogo.setDuration(500);
                scaleXlogo.setStartDelay(200);
                scaleYlogo.setStartDelay(200);

                list.add(fadeInLogo);
                list.add(scaleXlogo);
                list.add(scaleYlogo);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateApp(nextIndex);
                    }
                }, 350);
            } else {
                // Saves the boost time through BoostPrefs, the same store onCreate checks with
                // isRecentlyBoosted, before moving to the analysis screen.
                long time = System.currentTimeMillis();
                BoostPrefs.getInstance().saveLastBoostTime(this, time);
                animateRings(false);
                startActivity(new Intent(this, AnalysisBoostActivity.class));
                finish();
            }
        } catch (Exception e) {
            // A failure during any step leads to the same ending as a finished walk, so the time
            // is still saved and the analysis screen still opens.
            e.printStackTrace();
            long time = System.currentTimeMillis();
            BoostPrefs.getInstance().saveLastBoostTime(this, time);
            animateRings(false);
            startActivity(new Intent(this, AnalysisBoostActivity.class));
            finish();
        }
    }

    /**
     * With cycle true, the rings grow to 1.5 times their size while fading, ring1 in 250 ms and
     * ring2 in 500 ms, so ring1 vanishes first; with false, it only cancels the set.
     */
    private void animateRings(boolean cycle) {
        if (cycle) {
            // The reset is needed because the previous cycle left both rings at alpha 0 and scale
            // 1.5.
            ring1.setAlpha(1.0f);
            ring2.setAlpha(1.0f);
            ring1.setScaleX(1);
            ring1.setScaleY(1);
            ring2.setScaleX(1);
            ring2.setScaleY(1);

            Animator fadeOutRing1 = ObjectAnimator.ofFloat(ring1, "alpha", 1f, 0f);
            fadeOutRing1.setDuration(250);
            Animator scaleXring1 = ObjectAnimator.ofFloat(ring1, "scaleX", 1.5f);
            Animator scaleYring1 = ObjectAnimator.ofFloat(ring1, "scaleY", 1.5f);
            scaleXring1.setDuration(600);
            scaleYring1.setDuration(600);

            Animator fadeOutRing2 = ObjectAnimator.ofFloat(ring2, "alpha", 1f, 0f);
            fadeOutRing2.setDuration(500);
            Animator scaleXring2 = ObjectAnimator.ofFloat(ring2, "scaleX", 1.5f);
            Animator scaleYring2 = ObjectAnimator.ofFloat(ring2, "scaleY", 1.5f);
            scaleXring2.setDuration(600);
            scaleYring2.setDuration(600);

            List<Animator> list = new ArrayList<>();
            list.add(fadeOutRing1);
            list.add(fadeOutRing2);
            list.add(scaleXring1);
            list.add(scaleYring1);
            list.add(scaleXring2);
            list.add(scaleYring2);
            ringAnimator.playTogether(list);
            ringAnimator.start();

            // Reposting after 600 ms matches the longest animator duration, so each cycle ends
            // before the next one resets the rings. It goes to handler, which onDestroy clears.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ringAnimator.cancel();
                    animateRings(true);
                }
            }, 600);
        } else {
            ringAnimator.cancel();
            // System.gc only requests a collection, and the runtime may ignore it.
            System.gc();
        }
    }

    public void showExitDialog() {
        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);
        alert.setMessage(R.string.are_you_sure).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Drops the pending animateApp step and ring cycle, so the app walk stops once the
                // activity finishes.
                handler.removeCallbacksAndMessages(null);
                finish();
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        alert.create().show();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recent boost skips the whole screen: finish is called, then openBoost, and no views or
        // animations are set up in this branch.
        if (BoostPrefs.getInstance().isRecentlyBoosted(this)) {
            finish();
            openBoost();
        } else {
            setContentView(R.layout.activity_boost);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.cyano));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.cyano_dark));
            }
            NativeAdLoader.getInstance(this).setShowProgress(true).loadAd2((NativeAppInstallAdView) findViewById(R.id.adViewNative));
            ((RatingBar) findViewById(R.id.appinstall_stars)).getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.yellow700), PorterDuff.Mode.SRC_ATOP);
            packageNameText = (TextView) findViewById(R.id.packageName);
            logo = (ImageView) findViewById(R.id.logo);
            ring1 = (ImageView) findViewById(R.id.ring1);
            ring2 = (ImageView) findViewById(R.id.ring2);
            ringAnimator = new AnimatorSet();

            apps = new ArrayList<>();
            // Recent apps are used when usage-stats access is granted, otherwise user apps,
            // replacing the empty list made just above.
            apps = AppUtils.hasUsageStatsPermission(this)
                    ? AppUtils.getRecentApps(this)
                    : AppUtils.getUserApps(this);

            // The rings start before the walk so both run together; animateApp(0) shows the first
            // app at once, with no delay.
            animateRings(true);
            animateApp(0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            showExitDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Clears the pending callbacks of both loops so no posted step calls animateApp or
        // animateRings after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
