/*
 * Static helpers that build lists of AppInfo and act on installed packages. The lists come from
 * the PackageManager, from usage stats or running processes, and from APK files found on external
 * storage. getRecentApps and getInstalledApps send each entry through loadPackageSize, which calls
 * the hidden getPackageSizeInfo by reflection and writes the sizes into that same object when the
 * observer answers. getUserApps narrows getInstalledApps, and getSmsReadingApps narrows
 * getUserApps further. hasUsageStatsPermission checks the usage-stats app op that the Lollipop
 * branch of getRecentApps needs; no state is kept between calls.
 */
package br.com.lanvato.booster.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import br.com.lanvato.booster.callback.AppSelectedCallback;
import br.com.lanvato.booster.model.AppInfo;

public class AppUtils {


    // Returns application's disk space usage information

    public static AppInfo loadPackageSize(final Context ctx, final AppInfo app){

        try{

            PackageManager pm = ctx.getPackageManager();

            // getPackageSizeInfo is not public API, so it is looked up by reflection on the
            // runtime PackageManager class; if it is missing or refused, the catch below logs it
            // and app is returned with its size fields untouched.
            Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo",
                    String.class, IPackageStatsObserver.class);

            // The call only hands the request to the observer; the sizes land in app when
            // onGetStatsCompleted runs, so a caller reading them right after this method returns
            // can still see the previous values.
            getPackageSizeInfo.invoke(pm, app.getPackageName(),
                    new IPackageStatsObserver.Stub(){

                        @Override
                        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
                                throws RemoteException {

                            app.setCodeSize(pStats.codeSize);
                            app.setCacheSize(pStats.cacheSize);
                            app.setDataSize(pStats.dataSize);
                            app.setExternalCacheSize(pStats.externalCacheSize);
                            app.setExternalCodeSize(pStats.externalCodeSize);
                            app.setExternalDataSize(pStats.externalDataSize);
                            app.setExternalMediaSize(pStats.externalMediaSize);
                            app.setExternalObbSize(pStats.externalObbSize);

                            // The total is the sum of the eight parts just stored, read back
                            // through the getters; e.g. code 10,000, data 5,000, cache 2,000 bytes
                            // and every external part 0 give 17,000.
                            app.setSize(app.getCodeSize() + app.getCacheSize() + app.getDataSize()
                                    +app.getExternalCacheSize() + app.getExternalCodeSize()
                                    + app.getExternalDataSize() + app.getExternalMediaSize() + app.getExternalObbSize());

                        }

                    });

        } catch (Exception e){

            e.printStackTrace();

        }

        // The same instance that was passed in is returned, so callers can add it to a list in one
        // expression.
        return app;

    }

    /**
     * Builds one AppInfo per package the system reports as recently used, with an icon URI, label
     * and a size request; where the entries come from depends on the API level.
     */
    public static ArrayList<AppInfo> getRecentApps(Context ctx){
        ArrayList<AppInfo> apps = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final UsageStatsManager usageStatsManager = (UsageStatsManager) ctx.getSystemService(Context.USAGE_STATS_SERVICE);
            final long timeNow = System.currentTimeMillis();
            // Only the last ten seconds are queried: with timeNow at 1,000,000 ms the window is
            // 990,000 to 1,000,000; the result can be empty, for instance without usage access
            // (see hasUsageStatsPermission).
            final List<UsageStats> statsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, timeNow - (10 * 1000), timeNow);
            if (statsList != null)
            {
                for (final UsageStats usageStats : statsList)
                {

                    AppInfo appInfo = new AppInfo();
                    appInfo.setPackageName(usageStats.getPackageName());

                    // Icon and label are looked up in separate try blocks, so a failure in one
                    // still leaves the other set.
                    try {

                        ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(appInfo.getPackageName(), 0);
                        appInfo.setIconUri(Uri.parse("android.resource://" + appInfo.getPackageName() + "/" + info.icon));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {

                        PackageManager packMan = ctx.getPackageManager();
                        // getApplicationLabel returns a CharSequence; a label that is not a String
                        // fails this cast, the catch absorbs it and the name stays unset.
                        appInfo.setAppname(
                                (String) packMan.getApplicationLabel(packMan.getApplicationInfo(appInfo.getPackageName(), PackageManager.GET_META_DATA)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // loadPackageSize returns the same object, so the entry is added now and its
                    // sizes arrive later through the observer.
                    apps.add(loadPackageSize(ctx, appInfo));
                }
            }
        }
        else
        {
            // Before Lollipop, the running processes are used as the list of recent apps.
            final ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningAppProcessInfo> apis = mActivityManager.getRunningAppProcesses();

            // A null process list gives an empty result rather than an exception.
            if (apis == null)
                return apps;

            for(final ActivityManager.RunningAppProcessInfo i: apis)
            {

                // The process name is taken as the package name; a process named differently from
                // its package, such as one with a ':' suffix, fails the lookups below and is still
                // added without icon or label.
                String pkgName = i.processName;
                AppInfo appInfo = new AppInfo();
                appInfo.setPackageName(pkgName);

                // Here icon and label share one try, so a failed icon lookup also skips the label.
                try {
                    ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(appInfo.getPackageName(), 0);
                    appInfo.setIconUri(Uri.parse("android.resource://" + appInfo.getPackageName() + "/" + info.icon));

                    PackageManager packMan = ctx.getPackageManager();
                    appInfo.setAppname((String) packMan.getApplicationLabel(packMan.getApplicationInfo(appInfo.getPackageName(), PackageManager.GET_META_DATA)));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                loadPackageSize(ctx, appInfo);


                apps.add(appInfo);

            }

        }

        return apps;

    }



    /**
     * Walks dir depth first, appending each non-directory entry whose name ends with endsWith to
     * list and returning that same list; the match is case-sensitive ('a.APK' is not found with
     * '.apk'), and a directory whose listFiles gives null adds nothing.
     */
    private static ArrayList<File> findFilesBySuffix(ArrayList<File> list, File dir, String endsWith) {
        File listFile[] = dir.listFiles();
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    findFilesBySuffix(list, listFile[i], endsWith);
                } else {
                    if(listFile[i].getName().endsWith(endsWith)) {
                        list.add(listFile[i]);
                    }
                }
            }
        }
        return list;
    }


    /**
     * Builds an AppInfo for each installed package with type, label, version, icon URI, install
     * time and a size request; the try sits inside the loop, so an exception drops only that one
     * package.
     */
    public static ArrayList<AppInfo> getInstalledApps(boolean getSysPackages, Context mContext) {

        ArrayList<AppInfo> res = new ArrayList<>();
        List<PackageInfo> packs = mContext.getPackageManager().getInstalledPackages(0);
        PackageManager p = mContext.getPackageManager();

        for(int i=0;i<packs.size();i++) {

            try {
                PackageInfo p2 = packs.get(i);
                // With getSysPackages false only packages whose versionName is null are skipped;
                // system packages that carry a version name still pass and are told apart by type
                // below.
                if ((!getSysPackages) && (p2.versionName == null)) {
                    continue ;
                }

                AppInfo newInfo = new AppInfo();

                // The FLAG_SYSTEM bit alone decides the type; e.g. flags 0x81 contain bit 0x1 and
                // give TYPE_SYSTEM, flags 0x80 give TYPE_INSTALLED.
                if( (p2.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                    newInfo.setType(AppInfo.TYPE_SYSTEM);
                } else {
                    newInfo.setType(AppInfo.TYPE_INSTALLED);
                }

                newInfo.setAppname(p2.applicationInfo.loadLabel(mContext.getPackageManager()).toString());
                newInfo.setPackageName(p2.packageName);
                newInfo.setVersionName(p2.versionName);
                newInfo.setVersionCode(p2.versionCode);

                try {
                    ApplicationInfo pInfo = p.getApplicationInfo(newInfo.getPackageName(), 0);
                    newInfo.setIconUri(Uri.parse("android.resource://" + newInfo.getPackageName() + "/" + pInfo.icon));
                } catch (Exception e) {
                    e.printStackTrace();
                }


                newInfo.setInstallTime(p2.firstInstallTime);
                newInfo.setSelected(false);

                res.add(loadPackageSize(mContext, newInfo));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return res;
    }

    /**
     * Opens the system uninstall screen for pkg; the user confirms there, so this returns before
     * any removal and reports no outcome.
     */
    public static void uninstallPackage(Activity ctx, String pkg){

        Uri packageURI = Uri.parse("package:" + pkg);
        Intent uninstallIntent;

        uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);

        ctx.startActivity(uninstallIntent);

    }

    /**
     * Asks the system to kill each package's background processes.
     */
    public static void killBackgroundProcesses(Activity ctx, ArrayList<AppInfo> pkgs){
        for(AppInfo pkg: pkgs){
            killBackgroundProcess(ctx, pkg.getPackageName());
        }
    }


    /**
     * Runs the same size query as loadPackageSize from an AsyncTask, then calls
     * callback.onAppSelected once the sizes are stored; the callback is made inside the observer,
     * not from onPostExecute, so it need not run on the UI thread, and it is never made if the
     * reflective call fails.
     */
    public static void loadPackageSizeAsync(final Context context, final AppInfo appInfo, final AppSelectedCallback callback) {

        (new AsyncTask<Void, Void, Void>(){

            Void loadSize(Void... args){

                try {

                    PackageManager pm = context.getPackageManager();

                    Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo",
                            String.class, IPackageStatsObserver.class);

                    getPackageSizeInfo.invoke(pm, appInfo.getPackageName(),
                            new IPackageStatsObserver.Stub(){

                                @Override
                                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
                                        throws RemoteException {

                                    appInfo.setCodeSize(pStats.codeSize);
                                    appInfo.setCacheSize(pStats.cacheSize);
                                    appInfo.setDataSize(pStats.dataSize);
                                    appInfo.setExternalCacheSize(pStats.externalCacheSize);
                                    appInfo.setExternalCodeSize(pStats.externalCodeSize);
                                    appInfo.setExternalDataSize(pStats.externalDataSize);
                                    appInfo.setExternalMediaSize(pStats.externalMediaSize);
                                    appInfo.setExternalObbSize(pStats.externalObbSize);

                                    appInfo.setSize(appInfo.getCodeSize() + appInfo.getCacheSize() + appInfo.getDataSize()
                                            +appInfo.getExternalCacheSize() + appInfo.getExternalCodeSize()
                                            + appInfo.getExternalDataSize() + appInfo.getExternalMediaSize() + appInfo.getExternalObbSize());
                                    // Called after setSize, so the callback sees the finished
                                    // total.
                                    callback.onAppSelected(appInfo);

                                }

                            });

                } catch (Exception e){
                    e.printStackTrace();
                }
                return null;

            }

            @Override
            protected Void doInBackground(Void... voids) {
                // The task returns null and overrides no onPostExecute; completion shows only
                // through the callback above.
                return loadSize(voids);
            }

        }).execute();

    }

    /**
     * Counts a successful getPackageInfo lookup as installed; only NameNotFoundException maps to
     * false, and any other exception reaches the caller.
     */
    public static boolean isPackageInstalled(String pkgName, Context context){
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Keeps the TYPE_INSTALLED entries of getInstalledApps(false) and drops this app's own
     * package; e.g. from [own app, a system app, a user app] only the user app remains.
     */
    public static ArrayList<AppInfo> getUserApps(Context context){
        ArrayList<AppInfo> apps = new ArrayList<>();
        ArrayList<AppInfo> a = getInstalledApps(false, context);
        for(int i = 0; i < a.size(); i++){
            AppInfo app = a.get(i);
            if (!app.getPackageName().equals(context.getPackageName())){
                if(app.getType() == AppInfo.TYPE_INSTALLED){
                    apps.add(app);
                }
            }
        }

        return apps;
    }

    public static void killBackgroundProcess(Activity context, String pkg){
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // ActivityManager.killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission
        // and reports nothing back.
        activityManager.killBackgroundProcesses(pkg);
    }


    /**
     * Scans the whole external storage tree for .apk files and returns an entry for each file
     * whose package is currently installed; label and icon come from the installed app, not from
     * the file, and two APK files of one installed package give two entries.
     */
    public static ArrayList<AppInfo> getInstalledApkPackages(final Context ctx) {
        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        ArrayList<AppInfo> apps = new ArrayList<>();
            ArrayList<File> fileList = new ArrayList<>();
            fileList = findFilesBySuffix(fileList, f, ".apk");


            PackageManager packMan = ctx.getPackageManager();


            for (File fileInfo : fileList) {
                // getPackageArchiveInfo parses the file itself; an unparsable file yields null,
                // reading packageName below then throws inside the try, and that file is skipped.
                PackageInfo packageInfo = ctx.getPackageManager().getPackageArchiveInfo(fileInfo.getPath(),
                        PackageManager.GET_ACTIVITIES);
                try{

                    if(isPackageInstalled(packageInfo.packageName, ctx)){

                        AppInfo app = new AppInfo();

                        app.setPackageName(packageInfo.packageName);

                        try{
                            app.setAppname((String) packMan.getApplicationLabel(ctx.getPackageManager().getApplicationInfo(app.getPackageName(),
                                    PackageManager.GET_META_DATA)));

                            ApplicationInfo pInfo = packMan.getApplicationInfo(app.getPackageName(), 0);
                            app.setIconUri(Uri.parse("android.resource://" + app.getPackageName() + "/" + pInfo.icon));
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        apps.add(app);
                    }

                } catch (Exception e){
                    e.printStackTrace();
                }

            }



        return apps;
    }

    /**
     * Keeps the user apps (see getUserApps) that request READ_SMS, except one hard-coded package;
     * requested permissions are checked, so an app is listed whether or not the permission was
     * granted.
     */
    public static ArrayList<AppInfo> getSmsReadingApps(Context context){
        ArrayList<AppInfo> apps = new ArrayList<>();
        ArrayList<AppInfo> userApps = getUserApps(context);

        PackageManager pm = context.getPackageManager();

        for(AppInfo app: userApps){

            if(!app.getPackageName().equals("br.com.gerenciadorfinanceiro.controller")){

                try {
                    PackageInfo packageInfo =
                            pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
                    // requestedPermissions is null for a package that requests none, hence the
                    // check below.
                    String permissions[] = packageInfo.requestedPermissions;

                    if(permissions != null){

                        for(String permission: permissions){
                            if(permission.equals(android.Manifest.permission.READ_SMS)){

                                Log.d("test", "App: " + app.getAppname() + " Package: " + app.getPackageName());

                                apps.add(app);
                            }
                        }
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }





        }

        return apps;
    }

    /**
     * The usage-stats app op is checked from API 21 (LOLLIPOP) on. Below 21, and whenever the
     * check throws, this returns true.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            ApplicationInfo info;
            try {
                info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
                // checkOpNoThrow returns a mode for this app's uid and package instead of throwing
                // when the op is denied.
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, info.uid, info.packageName);

                // Only MODE_ALLOWED counts; MODE_IGNORED, MODE_ERRORED and MODE_DEFAULT all give
                // false.
                return mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }
}
