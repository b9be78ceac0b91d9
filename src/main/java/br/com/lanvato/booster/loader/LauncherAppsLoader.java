/*
 * Lists every activity that answers a MAIN/LAUNCHER intent as an applock AppInfo, tagging each one
 * with its lock state from AppLockManager and with an icon resource URI. loadInBackground runs
 * queryLauncherApps. The framework's deliverResult calls route into deliverApps, which caches the
 * list and passes it on while the loader is started. Unlike the installed-apps loader, this loader
 * releases no lists, and onReset only cancels, leaving the cached list in place.
 */
package br.com.lanvato.booster.loader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import br.com.lanvato.applock.model.AppInfo;
import br.com.lanvato.applock.services.AppLockManager;

/**
 * Loads launcher activities as AppInfo on a background thread and caches the last list. It
 * registers no receivers, so it reloads only on a content change or when it holds no list.
 */
public class LauncherAppsLoader extends AsyncTaskLoader<List<AppInfo>> {
    private List<AppInfo> apps;
    final PackageManager packageManager = getContext().getPackageManager();

    public LauncherAppsLoader(Context ctx) {
        super(ctx);
    }

    /**
     * Produces one entry per resolved launcher activity, so a package with two launcher activities
     * appears twice. A single AppLockManager serves the whole query. An exception for one activity
     * skips only that activity, and a failed icon lookup keeps the entry without an icon URI.
     */
    public List<AppInfo> queryLauncherApps() {
        AppInfo app;
        List<AppInfo> appList = new ArrayList<>();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> packs =
                getContext().getPackageManager().queryIntentActivities(launcherIntent, 0);

        AppLockManager appLockManager = new AppLockManager(getContext());

        for (int i = 0; i < packs.size(); i++) {
            try {
                ResolveInfo info = packs.get(i);
                app = new AppInfo();
                app.setAppName(info.activityInfo.loadLabel(getContext().getPackageManager()).toString());
                app.setPackageName(info.activityInfo.packageName);
                // Stores the boolean lock state as 1 for locked and 0 for unlocked.
                app.setLocked(appLockManager.isLocked(app.getPackageName()) ? 1 : 0);

                try {
                    ApplicationInfo ai =
                            packageManager.getApplicationInfo(app.getPackageName(), 0);
                    app.setIconUri(Uri.parse("android.resource://" + app.getPackageName() + "/" + ai.icon));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                appList.add(app);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return appList;
    }

    /**
     * A non-null result that arrives after reset is dropped without touching the cache, while a
     * null one falls through and replaces the cache with null. Old lists need no cleanup here, so
     * the final branch only logs.
     */
    public void deliverApps(List<AppInfo> apps) {
        if (isReset()) {
            Log.w("ADP_AppListLoader",
                    "+++ Warning! An async query came in while the Loader was reset! +++");
            if (apps != null) {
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
        }
    }

    public void handleCanceled(List<AppInfo> list) {
        Log.i("ADP_AppListLoader", "+++ onCanceled() called! +++");
        super.onCanceled(list);
    }

    @Override
    protected void onStartLoading() {
        Log.i("ADP_AppListLoader", "+++ onStartLoading() called! +++");
        if (this.apps != null) {
            Log.i("ADP_AppListLoader", "+++ Delivering previously loaded data to the client...");
            deliverApps(this.apps);
        }
        // takeContentChanged clears the flag as it reads it, so one change triggers one reload.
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
        // The cached list is kept, so after a restart onStartLoading redelivers it and reloads
        // only if content changed.
        onStopLoading();
    }

    @Override
    public void onCanceled(List<AppInfo> data) {
        handleCanceled(data);
    }

    /**
     * Routed through deliverApps, which reaches the framework through super.deliverResult and so
     * avoids recursion.
     */
    @Override
    public void deliverResult(List<AppInfo> data) {
        deliverApps(data);
    }

    @Override
    public List<AppInfo> loadInBackground() {
        return queryLauncherApps();
    }
}
