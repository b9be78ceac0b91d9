/*
 * Checks the CPU temperature screens. The reading is measured and recorded, then shown in the
 * chosen unit. While a reading is younger than AppPreferences.STEP_PERIOD, the dashboard goes
 * straight to the result. battery sets the reading in tenths of a degree, so 345 shows as 34.5ºC,
 * and idle moves time forward for the period checks.
 */
package br.com.lanvato.booster;

import static br.com.lanvato.booster.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import br.com.lanvato.booster.preferences.AppPreferences;
import br.com.lanvato.booster.views.activities.AntivirusActivity;
import br.com.lanvato.booster.views.activities.BoostActivity;
import br.com.lanvato.booster.views.activities.CPUTemperatureActivity;
import br.com.lanvato.booster.views.activities.CleanMemoryActivity;
import br.com.lanvato.booster.views.activities.MoreBatteryActivity;
import br.com.lanvato.booster.views.activities.ResultCPUTemperatureActivity;
import br.com.lanvato.booster.views.fragments.SettingsFragment;

/** The preferences' clock is the looper's, so idling moves it. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "br.com.lanvato.booster.preferences")
public class CpuTemperatureTest {
    private Application app;

    @Before
    public void setUp() {
        // Starting the looper clock at the wall-clock time keeps the recorded times current.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        app = RuntimeEnvironment.getApplication();
        battery(50, 100, 345);
    }

    /** Builds the result screen and returns the temperature text it shows. */
    private String resultText() {
        return text(Robolectric.buildActivity(ResultCPUTemperatureActivity.class).setup().get(), R.id.result_cpu_temperature);
    }

    @Test
    public void dashboardRecordsTemperatureAndShowsResult() {
        Activity measuring = next(dashboard(R.id.temperatureButton), CPUTemperatureActivity.class);
        // After 2.5 s the measuring screen hands on to the result.
        idle(2500);
        Activity result = next(measuring, ResultCPUTemperatureActivity.class);
        assertTrue(measuring.isFinishing());
        idle();
        assertEquals("34.5ºC", text(result, R.id.result_cpu_temperature));
        assertEquals(View.GONE, result.findViewById(R.id.cpu_temperature_card).getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.boost_card).getVisibility());
        // Back opens a dialog instead of closing the result screen.
        result.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(result.isFinishing());
        result.findViewById(R.id.boostButton).performClick();
        started(result, BoostActivity.class);
        result.findViewById(R.id.cleanMemoryButton).performClick();
        started(result, CleanMemoryActivity.class);
        result.findViewById(R.id.optmizeBatteryButton).performClick();
        started(result, MoreBatteryActivity.class);
        result.findViewById(R.id.antivirusButton).performClick();
        started(result, AntivirusActivity.class);

        started(dashboard(R.id.temperatureButton), ResultCPUTemperatureActivity.class);
    }

    @Test
    public void recordCountsForThePeriodOnly() {
        Robolectric.buildActivity(CPUTemperatureActivity.class).setup();
        // One second short of the period, the reading still counts; one more second expires it and
        // measuring starts again.
        idle(AppPreferences.STEP_PERIOD - 1000);
        started(dashboard(R.id.temperatureButton), ResultCPUTemperatureActivity.class);
        idle(1000);
        started(dashboard(R.id.temperatureButton), CPUTemperatureActivity.class);
    }

    @Test
    public void resultConvertsToTheChosenUnit() {
        Robolectric.buildActivity(CPUTemperatureActivity.class).setup();
        AppPreferences.getInstance().setTemperatureUnit(app, SettingsFragment.unitFahrenheit);
        // 34.5 × 9/5 + 32 = 94.1.
        assertEquals("94.1ºF", resultText());
        AppPreferences.getInstance().setTemperatureUnit(app, SettingsFragment.unitKelvin);
        // 34.5 + 273.15 = 307.65 kelvin, shown as "307.K".
        assertEquals("307.K", resultText());
        AppPreferences.getInstance().setTemperatureUnit(app, SettingsFragment.unitCelsius);
        battery(50, 100, 95);
        Robolectric.buildActivity(CPUTemperatureActivity.class).setup();
        // A new measurement replaces the recorded reading: 95 tenths gives 9.5ºC.
        assertEquals("9.5ºC", resultText());
    }
}
