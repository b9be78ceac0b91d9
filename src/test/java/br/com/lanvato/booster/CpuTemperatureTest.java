package br.com.lanvato.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import br.com.lanvato.booster.preferences.AppPreferences;
import br.com.lanvato.booster.views.activities.AntivirusActivity;
import br.com.lanvato.booster.views.activities.BoostActivity;
import br.com.lanvato.booster.views.activities.CPUTemperatureActivity;
import br.com.lanvato.booster.views.activities.CleanMemoryActivity;
import br.com.lanvato.booster.views.activities.MainActivity;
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
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        app = RuntimeEnvironment.getApplication();
        battery(345);
    }

    /** Makes the system report a battery temperature, in tenths of a degree. */
    private void battery(int tenths) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenths));
    }

    /** Clicks the dashboard's temperature button and returns the screen it starts. */
    private Intent openFromDashboard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.temperatureButton).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertOpens(Activity from, Class<?> cls) {
        assertEquals(cls.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** Builds the result screen and returns the temperature text it shows. */
    private String resultText() {
        Activity result = Robolectric.buildActivity(ResultCPUTemperatureActivity.class).setup().get();
        return ((TextView) result.findViewById(R.id.result_cpu_temperature)).getText().toString();
    }

    @Test
    public void dashboardRecordsTemperatureAndShowsResult() {
        Intent first = openFromDashboard();
        assertEquals(CPUTemperatureActivity.class.getName(), first.getComponent().getClassName());
        Activity measuring = Robolectric.buildActivity(CPUTemperatureActivity.class, first).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = shadowOf(measuring).getNextStartedActivity();
        assertEquals(ResultCPUTemperatureActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(measuring.isFinishing());

        Activity result = Robolectric.buildActivity(ResultCPUTemperatureActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("34.5ºC", ((TextView) result.findViewById(R.id.result_cpu_temperature)).getText().toString());
        assertEquals(View.GONE, result.findViewById(R.id.cpu_temperature_card).getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.boost_card).getVisibility());
        result.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(result.isFinishing());
        result.findViewById(R.id.boostButton).performClick();
        assertOpens(result, BoostActivity.class);
        result.findViewById(R.id.cleanMemoryButton).performClick();
        assertOpens(result, CleanMemoryActivity.class);
        result.findViewById(R.id.optmizeBatteryButton).performClick();
        assertOpens(result, MoreBatteryActivity.class);
        result.findViewById(R.id.antivirusButton).performClick();
        assertOpens(result, AntivirusActivity.class);

        assertEquals(ResultCPUTemperatureActivity.class.getName(), openFromDashboard().getComponent().getClassName());
    }

    @Test
    public void recordCountsForThePeriodOnly() {
        Robolectric.buildActivity(CPUTemperatureActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppPreferences.STEP_PERIOD - 1000));
        assertEquals(ResultCPUTemperatureActivity.class.getName(), openFromDashboard().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(CPUTemperatureActivity.class.getName(), openFromDashboard().getComponent().getClassName());
    }

    @Test
    public void resultConvertsToTheChosenUnit() {
        Robolectric.buildActivity(CPUTemperatureActivity.class).setup();
        AppPreferences.getInstance().setTemperatureUnit(app, SettingsFragment.unitFahrenheit);
        assertEquals("94.1ºF", resultText());
        AppPreferences.getInstance().setTemperatureUnit(app, SettingsFragment.unitKelvin);
        assertEquals("307.K", resultText());
        AppPreferences.getInstance().setTemperatureUnit(app, SettingsFragment.unitCelsius);
        battery(95);
        Robolectric.buildActivity(CPUTemperatureActivity.class).setup();
        assertEquals("9.5ºC", resultText());
    }
}
