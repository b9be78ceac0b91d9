package br.com.lanvato.applock.services;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import br.com.lanvato.applock.views.activities.GestureCheckActivity;

/**
 * While running, checks every second which app is in the foreground and opens the gesture check
 * for a locked app that is not the last unlocked one.
 */
public class ForegroundToastService extends Service {
    private static final long INTERVAL = 1000;
    /**
     * How far back the usage events are read.
     */
    private static final long WINDOW = 10000;

    private Handler handler = new Handler(Looper.getMainLooper());
    private AppLockManager lockManager;
    /**
     * The foreground package of the previous check, so each arrival of an app is handled once.
     */
    private String lastForegroundPackage;

    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            checkForegroundApp();
            handler.postDelayed(this, INTERVAL);
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, ForegroundToastService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        lockManager = new AppLockManager(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start restarts the loop instead of running a second one.
        handler.removeCallbacks(checkRunnable);
        handler.post(checkRunnable);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkRunnable);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void checkForegroundApp() {
        String packageName = getForegroundPackage();
        if (packageName == null || packageName.equals(lastForegroundPackage)) {
            return;
        }
        lastForegroundPackage = packageName;

        String lastUnlockPackage = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("lastUnlockPkg", "");
        if (lockManager.isLocked(packageName) && !packageName.equals(lastUnlockPackage)) {
            Intent intent = new Intent(this, GestureCheckActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(GestureCheckActivity.EXTRA_PACKAGE_NAME, packageName);
            startActivity(intent);
        }
    }

    /**
     * The package of the newest move-to-foreground event of the last seconds, or null if there
     * is none.
     */
    private String getForegroundPackage() {
        UsageStatsManager usageStatsManager =
                (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        UsageEvents events = usageStatsManager.queryEvents(now - WINDOW, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String packageName = null;
        long newest = 0;
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            // ACTIVITY_RESUMED has the value of MOVE_TO_FOREGROUND, so older releases report it too.
            if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED
                    && event.getTimeStamp() >= newest) {
                newest = event.getTimeStamp();
                packageName = event.getPackageName();
            }
        }
        return packageName;
    }
}
