/*
 * Follows the memory boost flow through its screens: the dashboard's scan, the analysis list, the
 * boost itself and its result, plus the routing that skips steps done within
 * AppPreferences.STEP_PERIOD. setUp withholds usage access and installs three packages with known
 * sizes, so the totals come out fixed. Each step is reached by taking the activity the previous
 * one started and building it. analysis then waits for the list the screen fills off the main
 * thread before any row is read.
 */
package br.com.lanvato.booster;

import static br.com.lanvato.booster.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import br.com.lanvato.booster.model.AppInfo;
import br.com.lanvato.booster.preferences.AppPreferences;
import br.com.lanvato.booster.preferences.BoostPrefs;
import br.com.lanvato.booster.views.activities.AnalysisBoostActivity;
import br.com.lanvato.booster.views.activities.BoostActivity;
import br.com.lanvato.booster.views.activities.MainActivity;
import br.com.lanvato.booster.views.activities.MakeBoostActivity;

@RunWith(RobolectricTestRunner.class)
public class BoostTest {
    private static final long MB = 1024 * 1024;
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() {
        // The scan's rings pulse without end: frames must not move the clock themselves.
        ShadowChoreographer.setPaused(true);
        battery(50, 100, 300);
        usageAccess(AppOpsManager.MODE_IGNORED);
        // a.one and c.three give 1 and 4 MB in one size slot and b.two gives 2 MB in the other;
        // the analysis adds both slots, for 7.0 MB.
        addPackage(packageInfo("a.one", null, 0), 0, MB, 0);
        addPackage(packageInfo("b.two", null, 0), 0, 0, 2 * MB);
        addPackage(packageInfo("c.three", null, 0), 0, 4 * MB, 0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        frames(0);
    }

    /** Opens the analysis and waits for its app list, read on a background thread. */
    private ListView analysis(Activity from) throws InterruptedException {
        ListView list = (ListView) next(from, AnalysisBoostActivity.class).findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null, true);
        frames(100);
        return list;
    }

    @Test
    public void dashboardBoostScansAnalysesBoostsAndShowsTheResult() throws Exception {
        main.findViewById(R.id.boostButton).performClick();
        // The scan is built with a controller so the test can destroy it after it finishes.
        ActivityController<BoostActivity> controller =
                Robolectric.buildActivity(BoostActivity.class, started(main, BoostActivity.class)).setup();
        BoostActivity scan = controller.get();
        frames(2000);
        assertTrue(scan.isFinishing());
        // Once the finished scan is gone, its rings pulse no more.
        controller.destroy();
        frames(1200);
        // ringAnimator is private, so reflection reads it.
        assertFalse(((Animator) ReflectionHelpers.getField(scan, "ringAnimator")).isStarted());
        ListView list = analysis(scan);
        // One header row plus the three apps; c.three comes last, at position 3.
        assertEquals(4, list.getCount());
        assertEquals("c.three", ((AppInfo) list.getItemAtPosition(3)).getAppname());
        View header = list.getChildAt(0);
        assertEquals("7.0 MB", text(header, R.id.size));
        list.performItemClick(list.getChildAt(3), 3, 3);
        // Clicking c.three unselects it: 7 - 4 = 3 MB.
        assertEquals("3.0 MB", text(header, R.id.size));
        Activity analysis = (Activity) list.getContext();
        analysis.findViewById(R.id.cleanButton).performClick();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The clean asks the ActivityManager to kill background processes, and the shadow keeps
        // the last package named, here b.two.
        assertEquals("b.two", shadowOf(am).getBackgroundPackage());

        MakeBoostActivity boost = next(analysis, MakeBoostActivity.class);
        assertEquals(View.VISIBLE, boost.findViewById(R.id.boostingLayout).getVisibility());
        assertEquals(View.GONE, boost.findViewById(R.id.resultLayout).getVisibility());
        frames(2600);
        assertEquals(View.VISIBLE, boost.findViewById(R.id.resultLayout).getVisibility());
        // The boosted size equals the 3 MB left selected.
        assertEquals("3.0 MB", text(boost, R.id.result_boost_size));
        assertNotNull(boost.getSupportFragmentManager().findFragmentById(R.id.functionsList));

        // Boosting again within the period goes straight to the stored result.
        main.findViewById(R.id.boostButton).performClick();
        MakeBoostActivity again = next(main, MakeBoostActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.resultLayout).getVisibility());
        assertEquals("3.0 MB", text(again, R.id.result_boost_size));
    }

    @Test
    public void openBoostRoutesByTheTimeOfEachStep() {
        long now = System.currentTimeMillis();
        long period = AppPreferences.STEP_PERIOD;
        BoostPrefs prefs = BoostPrefs.getInstance();
        // The boost is recent but the analysis is a full period old, so the analysis runs again.
        prefs.saveLastBoostTime(main, now - period / 2);
        prefs.saveLastAnalysisTime(main, now - period);
        main.openBoost();
        next(main, AnalysisBoostActivity.class);
        // With both steps recent, the boost screen opens with showResult set.
        prefs.saveLastAnalysisTime(main, now - period / 2);
        main.openBoost();
        assertTrue(shadowOf(main).peekNextStartedActivity().getBooleanExtra("showResult", false));
        next(main, MakeBoostActivity.class);
        // The scan screen opened while a boost is recent (e.g. from a notification) hands on.
        BoostActivity scan = Robolectric.buildActivity(BoostActivity.class).setup().get();
        assertTrue(scan.isFinishing());
        next(scan, MakeBoostActivity.class);
        // Once the boost is a full period old, the flow starts again from the scan.
        prefs.saveLastBoostTime(main, now - period);
        main.openBoost();
        next(main, BoostActivity.class);
    }

    @Test
    public void withUsageAccessTheAnalysisListsOnlyRecentApps() throws Exception {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName("b.two").setFirstTimeStamp(now - 5000).setLastTimeStamp(now).build());
        main.openBoost();
        BoostActivity scan = next(main, BoostActivity.class);
        // With usage access, only b.two has recent usage stats, and the scan shows it by name.
        assertEquals("b.two", text(scan, R.id.packageName));
        frames(1000);
        ListView list = analysis(scan);
        // Only the header and b.two are listed, and the header shows b.two's 2 MB.
        assertEquals(2, list.getCount());
        assertEquals("b.two", ((AppInfo) list.getItemAtPosition(1)).getPackageName());
        assertEquals("2.0 MB", text(list.getChildAt(0), R.id.size));
    }
}
