package br.com.lanvato.booster.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.lanvato.booster.views.fragments.SettingsFragment;

/**
 * App-wide settings: click count, temperature unit and quick access flag. Also holds the one
 * preferences file and the step period that BoostPrefs, CleanMemoryRecorder, CpuTempPrefs and
 * BatteryPrefs share.
 */
public class AppPreferences {
    /** How long a step of a function counts as done after its time: 10 minutes, in ms. */
    public static final long STEP_PERIOD = 10 * 60 * 1000;

    private static final String PREFS_NAME = "booster_prefs";
    private static final String CLICK_COUNT = "click_count";
    private static final String TEMPERATURE_UNIT = "temperature_unit";
    private static final String QUICK_ACCESS = "quick_access";

    private static AppPreferences instance;

    private AppPreferences() {
    }

    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    /** The preferences file every class of this package writes to. */
    static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Stores now's time, or any long, under key. */
    static void putLong(Context context, String key, long value) {
        get(context).edit().putLong(key, value).apply();
    }

    /**
     * True while the time stored under key is less than STEP_PERIOD ago. A key never written
     * reads 0, which is always long past.
     */
    static boolean isWithinPeriod(Context context, String key) {
        return System.currentTimeMillis() - get(context).getLong(key, 0) < STEP_PERIOD;
    }

    public int getClickCount(Context context) {
        return get(context).getInt(CLICK_COUNT, 0);
    }

    public void setClickCount(Context context, int count) {
        get(context).edit().putInt(CLICK_COUNT, count).apply();
    }

    /** One of SettingsFragment.unitCelsius, unitFahrenheit, unitKelvin; Celsius by default. */
    public int getTemperatureUnit(Context context) {
        return get(context).getInt(TEMPERATURE_UNIT, SettingsFragment.unitCelsius);
    }

    public void setTemperatureUnit(Context context, int unit) {
        get(context).edit().putInt(TEMPERATURE_UNIT, unit).apply();
    }

    public boolean isQuickAccessEnabled(Context context) {
        return get(context).getBoolean(QUICK_ACCESS, false);
    }

    public void setQuickAccessEnabled(Context context, boolean enabled) {
        get(context).edit().putBoolean(QUICK_ACCESS, enabled).apply();
    }
}
