/*
 * Loads every installed package as an AppInfo on a background thread and caches the last list for
 * the loader framework. loadInBackground runs queryInstalledApps. The framework's deliverResult
 * calls route into deliverApps, which updates the cache and passes the list on while the loader is
 * started. onStartLoading hands back the cached list, creates the package and content receivers
 * once, and forces a reload when content changed or nothing is cached. onReset cancels, drops the
 * cache and unregisters both receivers.
 */
package br.com.lanvato.booster.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import br.com.lanvato.booster.model.AppInfo;
import br.com.lanvato.booster.receivers.ContentChangeReceiver;
import br.com.lanvato.booster.receivers.PackageChangeReceiver;

public class InstalledAppsLoader extends AsyncTaskLoader<List<AppInfo>> {
    private List<AppInfo> apps;
    private ContentChangeReceiver contentReceiver;
    private PackageChangeReceiver packageReceiver;
    /**
     * Set in a field initializer, which runs after super(ctx) returns, so getContext() is already
     * available here.
     */
    final PackageManager packageManager = getContext().getPackageManager();

    public InstalledAppsLoader(Context ctx) {
        super(ctx);
    }

    // A plain list holds no resources that need releasing.
    private void releaseResources(List<AppInfo> list) {
    }

    /**
     * Builds one entry per package that has a versionName, and skips packages whose versionName is
     * null. Each package sits in its own try block, so an exception drops only that package. A
     * failed icon lookup still adds the entry, with a null icon URI.
     */
    public List<AppInfo> queryInstalledApps() {
        AppInfo app;
        List<AppInfo> appList = new ArrayList<>();
        List<PackageInfo> packs =
                this.packageManager.getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            try {
                PackageInfo p = packs.get(i);
                if (p.versionName != null) {
                    app = new AppInfo();
                    // Any package without FLAG_SYSTEM counts as installed.
                    if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                        app.setType(AppInfo.TYPE_SYSTEM);
                    } else {
                        app.setType(AppInfo.TYPE_INSTALLED);
                    }

                    app.setAppname(p.applicationInfo.loadLabel(getContext().getPackageManager()).toString());
                    app.setPackageName(p.packageName);
                    app.setVersionName(p.versionName);
                    app.setVersionCode(p.versionCode);
                    // Every entry starts at size -1, so under AppInfo.SORT_SIZE all entries
                    // compare equal until real sizes are set.
                    app.setSize(-1);

                    try {
                        ApplicationInfo ai =
                                packageManager.getApplicationInfo(app.getPackageName(), 0);
                        app.setIconUri(Uri.parse("android.resource://" + app.getPackageName() + "/" + ai.icon));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    app.setInstallTime(p.firstInstallTime);
                    app.setSelected(false);
                    appList.add(app);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return appList;
    }

    /**
     * A non-null result that arrives after reset is dropped. Otherwise the result is swapped into
     * the cache before delivery, so a later onStartLoading can redeliver it. The old list is
     * released only when it is a different object, so redelivering the cached list never releases
     * it.
     */
    public void deliverApps(List<AppInfo> apps) {
        if (isReset()) {
            Log.w("ADP_AppListLoader",
                    "+++ Warning! An async query came in while the Loader was reset! +++");
            if (apps != null) {
                releaseResources(apps);
                return;
            }
        }
        List<AppInfo> oldApps = this.apps;
        this.apps = apps;
        if (isStarted()) {
            Log.i("ADP_AppListLoader",
                    "+++ Delivering results to the LoaderManager for the ListFragment to display! +++");
            super.deliverResult(apps);
        }
        if (oldApps != null && oldApps != apps) {
            Log.i("ADP_AppListLoader",
                    "+++ Releasing any old data associated with this Loader. +++");
            releaseResources(oldApps);
        }
    }

    /**
     * Lets the base class handle the canceled result and then releases it, because a canceled list
     * is never cached.
     */
    public void handleCanceled(List<AppInfo> list) {
        Log.i("ADP_AppListLoader", "+++ onCanceled() called! +++");
        super.onCanceled(list);
        releaseResources(list);
    }

    @Override
    protected void onStartLoading() {
        Log.i("ADP_AppListLoader", "+++ onStartLoading() called! +++");
        if (this.apps != null) {
            Log.i("ADP_AppListLoader", "+++ Delivering previously loaded data to the client...");
            deliverApps(this.apps);
        }
        if (this.packageReceiver == null) {
            this.packageReceiver = new PackageChangeReceiver(this);
        }
        if (this.contentReceiver == null) {
            this.contentReceiver = new ContentChangeReceiver(this);
        }
        // takeContentChanged also clears the pending-change flag, so one change forces one reload,
        // not one reload per start.
        boolean contentChanged = takeContentChanged();
        if (contentChanged || this.apps == null) {
            Log.i("ADP_AppListLoader",
                    contentChanged ? "+++ A content change has been detected... so force load! +++" :
                            "+++ The current data is data is null... so force load! +++");
            forceLoad();
        }
    }

    @Override
    public void forceLoad() {
        Log.i("ADP_AppListLoader", "+++ forceLoad() called! +++");
        super.forceLoad();
    }

    @Override
    protected void onStopLoading() {
        Log.i("ADP_AppListLoader", "+++ onStopLoading() called! +++");
        cancelLoad();
    }

    @Override
    protected void onReset() {
        Log.i("ADP_AppListLoader", "+++ onReset() called! +++");
        // Stops any running load before clearing the cache and receivers.
        onStopLoading();
        if (this.apps != null) {
            releaseResources(this.apps);
            this.apps = null;
        }
        if (this.packageReceiver != null) {
            getContext().unregisterReceiver(this.packageReceiver);
            // Nulling each receiver lets the next onStartLoading create a fresh one.
            this.packageReceiver = null;
        }
        if (this.contentReceiver != null) {
            getContext().unregisterReceiver(this.contentReceiver);
            this.contentReceiver = null;
        }
    }

    @Override
    public void onCanceled(List<AppInfo> data) {
        handleCanceled(data);
    }

    /**
     * deliverApps calls super.deliverResult directly, so this override and deliverApps do not
     * recurse into each other.
     */
    @Override
    public void deliverResult(List<AppInfo> data) {
        deliverApps(data);
    }

    @Override
    public List<AppInfo> loadInBackground() {
        return queryInstalledApps();
    }
}
