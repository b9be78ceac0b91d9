/*
 * Follows the cache clean flow: the dashboard's scan, the analysis list of app caches, the clean
 * and its stored result, plus the routing that skips a scan done within
 * AppPreferences.STEP_PERIOD. setUp installs five packages whose cache sizes test the list's
 * bounds and order. The analysis activity is first only created, so the test can wait for its list
 * while the scan's thread reads sizes, and only then is it taken through the rest of its
 * lifecycle.
 */
package br.com.lanvato.booster;

import static br.com.lanvato.booster.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AppOpsManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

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
    private MainActivity main;

    @Before
    public void setUp() {
        // Animations then run only as the test moves the clock, frame by frame.
        ShadowChoreographer.setPaused(true);
        battery(50, 100, 300);
        usageAccess(AppOpsManager.MODE_IGNORED);
        // The first app's size arrives while the scan pauses before it reads it.
        addPackage(packageInfo("a.first", null, 0), 0, 3 * MB, 0);
        addPackage(packageInfo("a.none", null, 0), 0, 0, 0);
        addPackage(packageInfo("b.small", null, 0), 0, MB, 0);
        addPackage(packageInfo("c.big", null, 0), 0, 2 * MB, 0);
        // 200,000,000 bytes is the upper bound itself, so d.huge is left out, as is a.none with no
        // cache.
        addPackage(packageInfo("d.huge", null, 0), 0, 200000000, 0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        frames(0);
    }

    private static void assertResult(Activity result, String size) {
        assertEquals(View.VISIBLE, result.findViewById(R.id.resultLayout).getVisibility());
        assertEquals(size, text(result, R.id.result_clean_size));
    }

    @Test
    public void dashboardCleanScansListsCachesCleansAndShowsTheResult() throws Exception {
        main.findViewById(R.id.cleanMemoryButton).performClick();
        CleanMemoryActivity scan = next(main, CleanMemoryActivity.class);
        frames(2000);
        assertTrue(scan.isFinishing());
        // The scan reads one app's size every 50 ms on its thread, while the sizes arrive on the
        // main looper: the test keeps that looper going from the moment the scan starts.
        ActivityController<AnalysisCleanMemoryActivity> controller = Robolectric.buildActivity(
                AnalysisCleanMemoryActivity.class, started(scan, AnalysisCleanMemoryActivity.class)).create();
        AnalysisCleanMemoryActivity analysis = controller.get();
        ListView list = (ListView) analysis.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null, true);
        // The list is already filled, so the rest of the lifecycle can run.
        controller.start().resume().visible();
        frames(100);
        // Only caches above 0 and below 200,000,000 bytes, largest first.
        assertEquals(4, list.getCount());
        assertEquals("a.first", ((AppInfo) list.getItemAtPosition(1)).getAppname());
        assertEquals("c.big", ((AppInfo) list.getItemAtPosition(2)).getAppname());
        assertEquals("b.small", ((AppInfo) list.getItemAtPosition(3)).getAppname());
        assertEquals("3.0 MB", text(list.getChildAt(1), R.id.size));
        View header = list.getChildAt(0);
        // The header totals 3 + 2 + 1 = 6 MB for the three listed apps.
        assertEquals("6.0 MB", text(header, R.id.size));
        list.performItemClick(list.getChildAt(3), 3, 3);
        // Unselecting b.small leaves 6 - 1 = 5 MB.
        assertEquals("5.0 MB", text(header, R.id.size));
        analysis.findViewById(R.id.cleanButton).performClick();

        MakeCleanMemoryActivity clean = next(analysis, MakeCleanMemoryActivity.class);
        assertEquals(View.VISIBLE, clean.findViewById(R.id.makeCleanLayout).getVisibility());
        assertEquals(View.GONE, clean.findViewById(R.id.resultLayout).getVisibility());
        // The clean animation runs far longer than the boost's, so the clock moves eight seconds
        // before the result shows.
        frames(8000);
        assertResult(clean, "5.0 MB");
        assertNotNull(clean.getSupportFragmentManager().findFragmentById(R.id.functionsList));

        main.findViewById(R.id.cleanMemoryButton).performClick();
        // Cleaning again within the period goes straight to the stored result.
        assertResult(next(main, MakeCleanMemoryActivity.class), "5.0 MB");
    }

    @Test
    public void openCleanMemoryRoutesByTheTimeOfEachStep() {
        long now = System.currentTimeMillis();
        long period = AppPreferences.STEP_PERIOD;
        CleanMemoryRecorder recorder = CleanMemoryRecorder.getInstance();
        recorder.saveLastScanTime(main, now - period / 2);
        // A recent scan routes to the analysis even though the last clean is a full period old.
        recorder.saveLastCleanTime(main, now - period);
        main.openCleanMemory();
        next(main, AnalysisCleanMemoryActivity.class);
        // The scan screen opened while a scan is recent (e.g. from a notification) hands on.
        CleanMemoryActivity scan = Robolectric.buildActivity(CleanMemoryActivity.class).setup().get();
        assertTrue(scan.isFinishing());
        next(scan, AnalysisCleanMemoryActivity.class);
        // Once the scan is a full period old, the flow starts again from the scan.
        recorder.saveLastScanTime(main, now - period);
        main.openCleanMemory();
        next(main, CleanMemoryActivity.class);
    }
}
