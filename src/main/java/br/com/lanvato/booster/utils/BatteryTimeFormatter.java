package br.com.lanvato.booster.utils;

/**
 * Minutes to a short text: 85 gives "1h 25min", 45 gives "45min".
 */
public class BatteryTimeFormatter {

    public static String format(int minutes) {
        if (minutes >= 60) {
            return (minutes / 60) + "h " + (minutes % 60) + "min";
        }
        return minutes + "min";
    }
}
