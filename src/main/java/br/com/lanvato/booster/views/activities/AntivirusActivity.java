/*
 * Steps through the installed apps on a timer, showing each name in turn and advancing an arc
 * progress bar, then opens AntivirusResultActivity. onCreate loads the app list once and calls
 * scanApp(0). Each step posts the next one onto handler after a random 100 to 1000 ms. After the
 * apps run out, three more steps show the privacy-problems text, and a last callback finishes this
 * screen after 500 ms and starts the result screen. All callbacks go through the single handler
 * field, which the exit dialog and onDestroy clear.
 */
package br.com.lanvato.booster.views.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;

import br.com.lanvato.booster.R;
import br.com.lanvato.booster.model.AppInfo;
import br.com.lanvato.booster.utils.AppUtils;
import br.com.lanvato.booster.utils.ColorArcProgressBar;
import br.com.lanvato.booster.utils.NativeAdLoader;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.util.ArrayList;
import java.util.Random;

public class AntivirusActivity extends BaseActivity {

    private ArrayList<AppInfo> apps;
    private ColorArcProgressBar scanProgress;
    private TextView appNameText;
    Handler handler = new Handler();

    /**
     * nextInt(901) yields 0 to 900, so the delay is 100 to 1000 ms inclusive.
     */
    private int getRandomDelay() {
        int min = 100;
        int range = 901;
        return min + new Random().nextInt(range);
    }

    /**
     * Indices 0 to size-1 show apps, size to size+2 show the privacy text, and size+3 takes the
     * ending branch; with 10 apps that is ten app steps, three text steps, then the end at index
     * 13.
     */
    private void scanApp(final int indexApp) {
        if (indexApp < apps.size()+3) {
            AppInfo app = null;
            if (indexApp < apps.size())
                app = apps.get(indexApp);
            final int nextIndex = indexApp + 1;
            if (app != null) {
                // Installed apps show their label after the apps string; any other type shows only
                // its package name.
                if (app.getType() == AppInfo.TYPE_INSTALLED) {
                    appNameText.setText(getString(R.string.apps)+": "+app.getAppname());
                } else {
                    appNameText.setText(app.getPackageName());
                }
            } else {
                appNameText.setText(getString(R.string.privacy_problems));
                scanProgress.setCurrentValues(100);
            }
            // Integer math gives nextIndex*100/size + 2; with 10 apps, index 0 sets 12 and index 9
            // sets 102. This runs after the 100 set in the text branch, so for those steps the
            // value computed here is the one left.
            scanProgress.setCurrentValues(nextIndex * 100 / apps.size() + 2);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanApp(nextIndex);
                }
            }, getRandomDelay());
        } else {
            scanProgress.setCurrentValues(100);
            // This final callback goes to the handler field too, so leaving drops it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                    startActivity(new Intent(AntivirusActivity.this, AntivirusResultActivity.class));
                }
            },500);
        }
    }

    /**
     * Confirming clears every pending handler callback before finishing, so no later step or
     * result launch runs; choosing no only dismisses the dialog.
     */
    public void showExitDialog() {
        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);
        alert.setMessage(R.string.are_you_sure).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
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
        setContentView(R.layout.activity_antivirus);
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.blue_dark));
        }

        NativeAdLoader.getInstance(this).setShowProgress(true).loadAd2((NativeAppInstallAdView)findViewById(R.id.adViewNative));
        ((RatingBar)findViewById(R.id.appinstall_stars)).getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.yellow700), PorterDuff.Mode.SRC_ATOP);
        scanProgress = (ColorArcProgressBar) findViewById(R.id.scan);
        appNameText = (TextView) findViewById(R.id.appName);

        // The list is fetched once, on the UI thread, and every scanApp step reads this same list
        // by index.
        apps = AppUtils.getInstalledApps(false, this);
        scanApp(0);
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
    protected void onDestroy() {
        // Clears pending callbacks so no step updates views or starts the result screen after this
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
