package br.com.lanvato.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import br.com.lanvato.booster.model.AppInfo;
import br.com.lanvato.booster.preferences.AppPreferences;
import br.com.lanvato.booster.preferences.CleanMemoryRecorder;
import br.com.lanvato.booster.views.activities.AnalysisCleanMemoryActivity;
import br.com.lanvato.booster.views.activities.CleanMemoryActivity;
import br.com.lanvato.booster.views.activities.MainActivity;
import br.com.lanvato.booster.views.activities.MakeCleanMemoryActivity;

@RunWith(RobolectricTestRunner.class)
public class CleanMemoryTest {
    private static final long MB = 1024 * 1024;
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() {
        // Animations then run only as the test moves the clock, frame by frame.
        ShadowChoreographer.setPaused(true);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300));
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        // The scan reads the first app's size at once, maybe before it arrives: that one has no cache.
        addApp("a.none", 0);
        addApp("b.small", MB);
        addApp("c.big", 2 * MB);
        addApp("d.huge", 200000000);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
    }

    private void addApp(String name, long cache) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionName = "1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(name);
        stats.cacheSize = cache;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
    }

    private static void idle(long ms) {
        for (long t = 0; t <= ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - t)));
        }
    }

    /** Checks the next screen that from started and builds it. */
    private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent);
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        return started(from, cls).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void assertResult(Activity result, String size) {
        assertEquals(View.VISIBLE, result.findViewById(R.id.resultLayout).getVisibility());
        assertEquals(size, text(result.getWindow().getDecorView(), R.id.result_clean_size));
    }

    @Test
    public void dashboardCleanScansListsCachesCleansAndShowsTheResult() throws Exception {
        main.findViewById(R.id.cleanMemoryButton).performClick();
        CleanMemoryActivity scan = next(main, CleanMemoryActivity.class);
        idle(2000);
        assertTrue(scan.isFinishing());
        // The scan reads one app's size every 50 ms on its thread, while the sizes arrive on the
        // main looper: the test keeps that looper going from the moment the scan starts.
        ActivityController<AnalysisCleanMemoryActivity> controller = started(scan, AnalysisCleanMemoryActivity.class).create();
        AnalysisCleanMemoryActivity analysis = controller.get();
        ListView list = (ListView) analysis.findViewById(R.id.listView);
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(5);
            idle(16);
        }
        controller.start().resume().visible();
        idle(100);
        // Only caches above 0 and below 200,000,000 bytes, largest first.
        assertEquals(3, list.getCount());
        assertEquals("c.big", ((AppInfo) list.getItemAtPosition(1)).getAppname());
        assertEquals("b.small", ((AppInfo) list.getItemAtPosition(2)).getAppname());
        assertEquals("2.0 MB", text(list.getChildAt(1), R.id.size));
        View header = list.getChildAt(0);
        assertEquals("3.0 MB", text(header, R.id.size));
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("1.0 MB", text(header, R.id.size));
        analysis.findViewById(R.id.cleanButton).performClick();

        MakeCleanMemoryActivity clean = next(analysis, MakeCleanMemoryActivity.class);
        assertEquals(View.VISIBLE, clean.findViewById(R.id.makeCleanLayout).getVisibility());
        assertEquals(View.GONE, clean.findViewById(R.id.resultLayout).getVisibility());
        idle(8000);
        assertResult(clean, "1.0 MB");
        assertNotNull(clean.getSupportFragmentManager().findFragmentById(R.id.functionsList));

        main.findViewById(R.id.cleanMemoryButton).performClick();
        assertResult(next(main, MakeCleanMemoryActivity.class), "1.0 MB");
    }

    @Test
    public void openCleanMemoryRoutesByTheTimeOfEachStep() {
        long now = System.currentTimeMillis();
        long period = AppPreferences.STEP_PERIOD;
        CleanMemoryRecorder recorder = CleanMemoryRecorder.getInstance();
        recorder.saveLastScanTime(main, now - period / 2);
        recorder.saveLastCleanTime(main, now - period);
        main.openCleanMemory();
        next(main, AnalysisCleanMemoryActivity.class);
        // The scan screen opened while a scan is recent (e.g. from a notification) hands on.
        CleanMemoryActivity scan = Robolectric.buildActivity(CleanMemoryActivity.class).setup().get();
        assertTrue(scan.isFinishing());
        next(scan, AnalysisCleanMemoryActivity.class);
        recorder.saveLastScanTime(main, now - period);
        main.openCleanMemory();
        next(main, CleanMemoryActivity.class);
    }
}
