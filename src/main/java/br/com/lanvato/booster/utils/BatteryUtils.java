package br.com.lanvato.booster.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Battery figures from the sticky ACTION_BATTERY_CHANGED broadcast, and the device details shown
 * next to them.
 */
public class BatteryUtils {

    // A null receiver only returns the last sticky broadcast.
    private static Intent getBatteryStatus(Context context) {
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /** Battery level in percent, 0 to 100. */
    public static float getBatteryLevel(Context context) {
        Intent status = getBatteryStatus(context);
        int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        return level * 100f / scale;
    }

    public static int getBatteryPercent(Context context) {
        return (int) getBatteryLevel(context);
    }

    /** The broadcast gives tenths of a degree: 305 is 30.5 ºC. */
    public static float getBatteryTemperature(Context context) {
        return getBatteryStatus(context).getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
    }

    /** Diagonal in inches with one decimal, e.g. 5.0". */
    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        double width = metrics.widthPixels / metrics.xdpi;
        double height = metrics.heightPixels / metrics.ydpi;
        return String.format(Locale.US, "%.1f\"", Math.sqrt(width * width + height * height));
    }

    /** Width x height in pixels, e.g. "1080 x 1920". */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + " x " + metrics.heightPixels;
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
