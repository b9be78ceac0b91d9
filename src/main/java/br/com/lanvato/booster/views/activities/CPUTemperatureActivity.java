package br.com.lanvato.booster.views.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import br.com.lanvato.booster.R;
import br.com.lanvato.booster.preferences.CpuTempPrefs;
import br.com.lanvato.booster.utils.BatteryUtils;

/**
 * The first step of CPU temperature: records the temperature the battery reports, shows a short
 * measuring screen and hands over to ResultCPUTemperatureActivity.
 */
public class CPUTemperatureActivity extends BaseActivity {
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.blue_dark));
        TextView measuringText = new TextView(this);
        measuringText.setText(R.string.measuring_temperature);
        measuringText.setTextColor(Color.WHITE);
        measuringText.setTextSize(20);
        measuringText.setGravity(Gravity.CENTER);
        measuringText.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
        setContentView(measuringText);

        CpuTempPrefs.getInstance().setTemperature(this, BatteryUtils.getBatteryTemperature(this));
        // 2.5 s of the measuring screen, then the result.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(CPUTemperatureActivity.this, ResultCPUTemperatureActivity.class));
                finish();
            }
        }, 2500);
    }

    /**
     * Drops the pending hand-over, so a screen left early opens no result.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
