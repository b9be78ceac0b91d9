package br.com.lanvato.booster.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvato.booster.R;
import br.com.lanvato.booster.model.AppInfo;
import br.com.lanvato.booster.preferences.CleanMemoryRecorder;
import br.com.lanvato.booster.utils.AppUtils;

import java.util.ArrayList;

/**
 * The first step of clean memory: walks the recent or user apps one by one, showing each package
 * name and icon. At the end it records the scan time and opens AnalysisCleanMemoryActivity.
 */
public class CleanMemoryActivity extends BaseActivity {
    private TextView packageNameText;
    private ImageView logo;
    private ArrayList<AppInfo> apps;
    private Handler handler = new Handler();

    /**
     * Shows one app and schedules the next on handler 350 ms later; after the last one the scan is
     * recorded and the analysis opens.
     */
    private void showApp(final int index) {
        if (index < apps.size()) {
            AppInfo app = apps.get(index);
            packageNameText.setText(app.getPackageName());
            logo.setImageURI(app.getIconUri());
            logo.setAlpha(0f);
            logo.animate().alpha(1f).setDuration(300).start();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showApp(index + 1);
                }
            }, 350);
        } else {
            CleanMemoryRecorder.getInstance().saveLastScanTime(this, System.currentTimeMillis());
            startActivity(new Intent(this, AnalysisCleanMemoryActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is also the notification's screen: after a recent scan the next step opens instead.
        if (CleanMemoryRecorder.getInstance().isCleanPerformed(this)) {
            finish();
            openCleanMemory();
            return;
        }
        setContentView(R.layout.activity_clean_memory);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.orange_dark));

        packageNameText = (TextView) findViewById(R.id.packageName);
        logo = (ImageView) findViewById(R.id.logo);
        // The same source rule as the cache scan: recent apps with usage-stats access, otherwise
        // user apps.
        apps = AppUtils.hasUsageStatsPermission(this)
                ? AppUtils.getRecentApps(this)
                : AppUtils.getUserApps(this);
        showApp(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Drops the pending step, so a screen left early neither records the scan nor opens the
     * analysis.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
