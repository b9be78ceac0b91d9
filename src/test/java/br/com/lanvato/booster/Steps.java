package br.com.lanvato.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import br.com.lanvato.booster.views.activities.MainActivity;

/** Steps the tests share: the system's state, the main looper's clock, screens and their texts. */
final class Steps {

    /** Makes the system report a battery level (of scale) and a temperature in tenths of a degree. */
    static void battery(int level, int scale, int tenths) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenths));
    }

    /** Sets the app's usage-stats access to an AppOpsManager mode. */
    static void usageAccess(int mode) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    /** An installed package with these more flags; with label null its name shows. */
    static PackageInfo packageInfo(String name, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | flags;
        return info;
    }

    /** Adds the package with these sizes in bytes, which arrive on the main looper when asked for. */
    static void addPackage(PackageInfo info, long code, long cache, long data) {
        PackageStats stats = new PackageStats(info.packageName);
        stats.codeSize = code;
        stats.cacheSize = cache;
        stats.dataSize = data;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
    }

    /** Runs the main looper's tasks that are due, without moving the clock. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock ms on, running the tasks due on the way. */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Moves the clock frame by frame, so that paused frames (ShadowChoreographer) and their tasks run. */
    static void frames(long ms) {
        for (long t = 0; t <= ms; t += 16) {
            idle(Math.min(16, ms - t));
        }
    }

    /** Idles (a frame of 16 ms, else 50 ms) and sleeps, for threads to deliver, until done; fails after 10 s. */
    static void waitFor(BooleanSupplier done, boolean frames) throws InterruptedException {
        for (long deadline = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            if (frames) {
                frames(16);
            } else {
                idle(50);
            }
        }
    }

    /** Opens MainActivity and clicks the dashboard's button. */
    static MainActivity dashboard(int button) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(button).performClick();
        return main;
    }

    /** The next screen that from started, checked to be cls. */
    static Intent started(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Checks the next screen that from started and opens it. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
