package br.com.lanvato.booster.utils;

import java.util.Locale;

/**
 * Turns a size into a short text such as "12.3 MB", in steps of 1024 with one decimal.
 */
public class SizeFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * unit is the index in UNITS of the unit the size is given in (0 for bytes). For example
     * 12897484 bytes give "12.3 MB".
     */
    public static String formatSize(long size, int unit) {
        double value = size;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
    }

    /** The same as formatSize. */
    public static String format(long size, int unit) {
        return formatSize(size, unit);
    }
}
