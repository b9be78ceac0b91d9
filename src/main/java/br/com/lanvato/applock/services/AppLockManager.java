package br.com.lanvato.applock.services;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the package names of the locked apps as a string set in SharedPreferences.
 */
public class AppLockManager {
    private static final String PREFS_NAME = "applock";
    private static final String KEY_LOCKED = "locked_packages";
    private SharedPreferences preferences;

    public AppLockManager(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isLocked(String packageName) {
        return preferences.getStringSet(KEY_LOCKED, new HashSet<String>()).contains(packageName);
    }

    /**
     * Locks the package if it is unlocked, and unlocks it otherwise.
     */
    public void toggleLock(String packageName) {
        // The set returned by getStringSet must not be changed, so a copy is written back.
        Set<String> locked = new HashSet<>(preferences.getStringSet(KEY_LOCKED, new HashSet<String>()));
        if (!locked.remove(packageName)) {
            locked.add(packageName);
        }
        preferences.edit().putStringSet(KEY_LOCKED, locked).commit();
    }
}
