/*
 * Shows the recorded CPU temperature, converted to the unit chosen in settings and followed by its
 * symbol, above a FunctionsFragment set to the CPU-temperature card. The toolbar acts as an up
 * button and the status bar is tinted blue. Back and up both go through the rate dialog.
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
import br.com.lanvato.booster.preferences.AppPreferences;
import br.com.lanvato.booster.preferences.CpuTempPrefs;
import br.com.lanvato.booster.views.fragments.FunctionsFragment;
import br.com.lanvato.booster.views.fragments.SettingsFragment;

public class ResultCPUTemperatureActivity extends BaseActivity {
    /**
     * Kelvin and Fahrenheit get their own symbols; any other stored unit falls through to Celsius.
     */
    private String getTemperatureUnitSymbol() {
        if(AppPreferences.getInstance().getTemperatureUnit(this)== SettingsFragment.unitKelvin)
            return "K";
        else if(AppPreferences.getInstance().getTemperatureUnit(this)== SettingsFragment.unitFahrenheit)
            return "ºF";
        else
            return "ºC";
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_cpu_temperature);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.blue_dark));
        }
        TextView textView=(TextView)findViewById(R.id.result_cpu_temperature);
        // The stored reading is treated as Celsius: 40 becomes 313 in Kelvin (adding 273) or 104
        // in Fahrenheit (40 × 1.8 + 32).
        Float temperature=CpuTempPrefs.getInstance().getTemperature(this);
        if(AppPreferences.getInstance().getTemperatureUnit(this)== SettingsFragment.unitKelvin)
            temperature=(temperature+273);
        else if (AppPreferences.getInstance().getTemperatureUnit(this)== SettingsFragment.unitFahrenheit)
            temperature=(temperature*1.8f)+32;

        // Only the first four characters of the number are kept: 45.5 gives "45.5", 318.5 gives
        // "318." and 113.9 gives "113."; a shorter one such as 9.5 stays whole.
        String number=String.valueOf(temperature);
        textView.setText(number.substring(0,Math.min(4,number.length()))+getTemperatureUnitSymbol());
        Fragment fragment=new FunctionsFragment();
        Bundle args=new Bundle();
        // The cpuTemperatureCard argument tells FunctionsFragment which card this screen came
        // from; replace() keeps a single fragment in functionsList.
        args.putInt(FunctionsFragment.functionArgument, FunctionsFragment.cpuTemperatureCard);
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
