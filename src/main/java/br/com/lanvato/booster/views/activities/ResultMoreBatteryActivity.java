/*
 * Shows the remaining-time figure stored by MoreBatteryActivity, formatted by
 * BatteryTimeFormatter, above a FunctionsFragment set to the more-battery card. It has a green
 * status bar and an up button, and back and up both go through the rate dialog.
 */
package br.com.lanvato.booster.views.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import br.com.lanvato.booster.R;
import br.com.lanvato.booster.preferences.BatteryPrefs;
import br.com.lanvato.booster.utils.BatteryTimeFormatter;
import br.com.lanvato.booster.views.fragments.FunctionsFragment;

public class ResultMoreBatteryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_more_battery);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.green_dark));
        }
        TextView timeText=(TextView)findViewById(R.id.result_battery_time);
        // MoreBatteryActivity stores 0 here when the battery was at 100, and otherwise a random
        // figure within the range for that level.
        int remainingTime= BatteryPrefs.getInstance().getRemainingTime(this);
        timeText.setText(BatteryTimeFormatter.format(remainingTime));

        Fragment fragment=new FunctionsFragment();
        Bundle args=new Bundle();
        // The moreBatteryCard argument tells FunctionsFragment which card this screen came from;
        // replace() keeps a single fragment in functionsList.
        args.putInt(FunctionsFragment.functionArgument, FunctionsFragment.moreBatteryCard);
        fragment.setArguments(args);
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.functionsList, fragment);
        transaction.commit();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            showRateDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the rate dialog instead of calling super, so the dialog decides whether the
        // activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showRateDialog();
            return false;
        }
        return super.onKeyDown(keyCode,event);
    }
}
