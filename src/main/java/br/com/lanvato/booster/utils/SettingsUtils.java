/*
 * Reads two device settings: whether installs from unknown sources are allowed and whether ADB is
 * enabled. From API 17 on, the unknown-sources value is read from Settings.Global by reflection,
 * the class being found once and cached in a static field.
 */
package br.com.lanvato.booster.utils;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SettingsUtils {

    /**
     * Stays null until a lookup finds Settings$Global, so a failed lookup is tried again on the
     * next call.
     */
    private static Class<?> settingsGlobalClass;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Class<?> getSettingsGlobalClass() {
        if (settingsGlobalClass != null) {
            return settingsGlobalClass;
        }

        try {
            Class<?> settingsClass = Class.forName("android.provider.Settings");
            for (Class<?> clazz : settingsClass.getClasses()) {
                if (clazz == null) {
                    continue;
                }

                if ("android.provider.Settings$Global".equals(clazz.getName())) {
                    settingsGlobalClass = clazz;
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("DEBUG", "Reflective call not successfull", e);
        }

        return settingsGlobalClass;
    }

    public static boolean isUnknownSourcesAllowed(Context context) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return Settings.Secure.getInt(context.getContentResolver(),
                        Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
            }

            Class<?> settingsGlobalClass = getSettingsGlobalClass();
            Method getIntMethod =
                    settingsGlobalClass.getMethod("getInt", ContentResolver.class, String.class, int.class);
            Field installNonMarketAppsField =
                    settingsGlobalClass.getField("INSTALL_NON_MARKET_APPS");
            String installNonMarketApps = (String) installNonMarketAppsField.get(null);

            // The reflective getInt returns a boxed Integer, so only a stored 1 gives true; 0, any
            // other number, or the default 0 for an absent setting give false.
            return Integer.valueOf(1).equals(getIntMethod.invoke(null, context.getContentResolver(),
                    installNonMarketApps, 0));

        } catch (Exception e) {
            // Any failure, including a null class from getSettingsGlobalClass, ends here and
            // reports not allowed.
            Log.w("DEBUG", "Cannot determine if installing from unknown sources is allowed", e);
            return false;
        }
    }

    /**
     * True only when Secure.ADB_ENABLED holds 1; an absent setting reads as 0.
     */
    public static boolean isAdbEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED, 0) == 1;
        } else {
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED, 0) == 1;
        }
    }
}
