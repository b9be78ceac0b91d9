package br.com.lanvato.booster.preferences;

import android.content.Context;

/**
 * The last CPU temperature read, in Celsius, and when. It counts as recorded for
 * AppPreferences.STEP_PERIOD.
 */
public class CpuTempPrefs {
    private static final String TEMPERATURE = "cpu_temperature";
    private static final String TEMPERATURE_TIME = "cpu_temperature_time";

    private static CpuTempPrefs instance;

    private CpuTempPrefs() {
    }

    public static CpuTempPrefs getInstance() {
        if (instance == null) {
            instance = new CpuTempPrefs();
        }
        return instance;
    }

    /** Stores the temperature with the current time. */
    public void setTemperature(Context context, float temperature) {
        AppPreferences.get(context).edit().putFloat(TEMPERATURE, temperature).apply();
        AppPreferences.putLong(context, TEMPERATURE_TIME, System.currentTimeMillis());
    }

    public boolean isTemperatureRecorded(Context context) {
        return AppPreferences.isWithinPeriod(context, TEMPERATURE_TIME);
    }

    public Float getTemperature(Context context) {
        return AppPreferences.get(context).getFloat(TEMPERATURE, 0);
    }
}
