package br.com.lanvato.booster.preferences;

import android.content.Context;

/**
 * The more-battery run: when it started and the remaining time it worked out, in minutes. The
 * run counts as done for AppPreferences.STEP_PERIOD after its start.
 */
public class BatteryPrefs {
    private static final String START_TIME = "battery_start_time";
    private static final String REMAINING_TIME = "battery_remaining_time";

    private static BatteryPrefs instance;

    private BatteryPrefs() {
    }

    public static BatteryPrefs getInstance() {
        if (instance == null) {
            instance = new BatteryPrefs();
        }
        return instance;
    }

    public void setStartTime(Context context, long time) {
        AppPreferences.putLong(context, START_TIME, time);
    }

    public boolean isMoreBatteryDone(Context context) {
        return AppPreferences.isWithinPeriod(context, START_TIME);
    }

    public void setRemainingTime(Context context, int minutes) {
        AppPreferences.get(context).edit().putInt(REMAINING_TIME, minutes).apply();
    }

    public int getRemainingTime(Context context) {
        return AppPreferences.get(context).getInt(REMAINING_TIME, 0);
    }
}
