package br.com.lanvato.applock.model;

import android.net.Uri;

/**
 * A launcher app on the app-lock screen: its label, package, icon and lock state. Sorts by label.
 */
public class AppInfo implements Comparable<AppInfo> {
    private String appName = "";
    private String packageName = "";
    private Uri iconUri;
    /**
     * 1 for locked, 0 for not locked.
     */
    private int locked;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Uri getIconUri() {
        return iconUri;
    }

    public void setIconUri(Uri iconUri) {
        this.iconUri = iconUri;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    /**
     * Orders by app name, ignoring case.
     */
    @Override
    public int compareTo(AppInfo other) {
        return appName.compareToIgnoreCase(other.getAppName());
    }
}
