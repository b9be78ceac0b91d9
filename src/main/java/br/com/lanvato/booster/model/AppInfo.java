/*
 * Mutable record of one app's package metadata, per-area storage sizes, icon, install time, and
 * selection and lock flags, which a loader fills in through setters. Ordering comes from
 * compareTo, which reads the static SORT field shared by every instance. Assigning SORT therefore
 * changes how all AppInfo lists sort from then on. String fields start empty and versionCode
 * starts at 0, so getters return non-null values unless a setter is given null.
 */
package br.com.lanvato.booster.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

public class AppInfo implements Comparable<AppInfo> {
    /**
     * Global sort mode read by compareTo. It starts at 0, which matches no SORT_ constant, so
     * until it is assigned all entries compare equal and a stable sort keeps the input order.
     */
    public static int SORT;
    public static final int SORT_DATE = 2;
    public static final int SORT_DEFAULT = 4;
    public static final int SORT_NAME = 1;
    public static final int SORT_SIZE = 3;
    /**
     * Type codes stored by setType; the installed-apps loader assigns only TYPE_SYSTEM or
     * TYPE_INSTALLED.
     */
    public static final int TYPE_DISABLED = 2;
    public static final int TYPE_INSTALLED = 0;
    public static final int TYPE_SYSTEM = 1;
    public static final int TYPE_UNKNOWN = 3;
    private String appname = "";
    private long cacheSize;
    private long codeSize;
    private Context context;
    private long dataSize;
    private long externalCacheSize;
    private long externalCodeSize;
    private long externalDataSize;
    private long externalMediaSize;
    private long externalObbSize;
    private Drawable icon;
    private Uri iconUri;
    private long installTime;
    private boolean locked;
    private String packageName = "";
    private boolean selected;
    /**
     * Size compared under SORT_SIZE; the installed-apps loader sets it to -1.
     */
    private long size;
    private int type;
    private String versionName = "";
    private int versionCode = 0;

    /**
     * Logs the name, package, version name and version code, separated by tabs, under the DEBUG
     * tag.
     */
    public void prettyPrint() {
        Log.d("DEBUG", getAppname() + "\t" + getPackageName() + "\t" + getVersionName() + "\t" +
                this.versionCode);
    }

    public String getAppname() {
        return this.appname;
    }

    public long getCacheSize() {
        return this.cacheSize;
    }

    public long getCodeSize() {
        return this.codeSize;
    }

    public Context getContext() {
        return this.context;
    }

    public long getDataSize() {
        return this.dataSize;
    }

    public long getExternalCacheSize() {
        return this.externalCacheSize;
    }

    public long getExternalCodeSize() {
        return this.externalCodeSize;
    }

    public long getExternalDataSize() {
        return this.externalDataSize;
    }

    public long getExternalMediaSize() {
        return this.externalMediaSize;
    }

    public long getExternalObbSize() {
        return this.externalObbSize;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public Uri getIconUri() {
        return this.iconUri;
    }

    public long getInstallTime() {
        return this.installTime;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public long getSize() {
        return this.size;
    }

    public int getType() {
        return this.type;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public void setCodeSize(long codeSize) {
        this.codeSize = codeSize;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public void setExternalCacheSize(long externalCacheSize) {
        this.externalCacheSize = externalCacheSize;
    }

    public void setExternalCodeSize(long externalCodeSize) {
        this.externalCodeSize = externalCodeSize;
    }

    public void setExternalDataSize(long externalDataSize) {
        this.externalDataSize = externalDataSize;
    }

    public void setExternalMediaSize(long externalMediaSize) {
        this.externalMediaSize = externalMediaSize;
    }

    public void setExternalObbSize(long externalObbSize) {
        this.externalObbSize = externalObbSize;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setIconUri(Uri iconUri) {
        this.iconUri = iconUri;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Under SORT_NAME, names compare case-sensitively by String.compareTo, so "Zoo" sorts before
     * "apple". SORT_DATE and SORT_SIZE sort in descending order: with install times 200 and 100,
     * the 200 entry returns -1 against the other and comes first. SORT_DEFAULT and any other value
     * return 0.
     */
    @Override
    public int compareTo(AppInfo i) {
        switch (SORT) {
            case SORT_NAME:
                return getAppname().compareTo(i.getAppname());
            case SORT_DATE:
                if (i.getInstallTime() < getInstallTime()) {
                    return -1;
                }
                return getInstallTime() == i.getInstallTime() ? 0 : 1;
            case SORT_SIZE:
                if (i.getSize() < getSize()) {
                    return -1;
                }
                return getSize() == i.getSize() ? 0 : 1;
            default:
                return 0;
        }
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
