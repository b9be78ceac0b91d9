/*
 * Tests of the battery-time screen. Steps.battery fakes the sticky battery broadcast, and
 * BatteryPrefs holds a start time and a remaining time in minutes. Together these decide whether
 * the dashboard's button opens MoreBatteryActivity, which works out a new figure, or goes straight
 * to ResultMoreBatteryActivity while that figure is still inside AppPreferences.STEP_PERIOD.
 * remainingAt builds the activity at a chosen level and reads back the figure it stored.
 */
package br.com.lanvato.booster;

import static br.com.lanvato.booster.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import br.com.lanvato.booster.preferences.AppPreferences;
import br.com.lanvato.booster.preferences.BatteryPrefs;
import br.com.lanvato.booster.views.activities.MoreBatteryActivity;
import br.com.lanvato.booster.views.activities.ResultMoreBatteryActivity;

@RunWith(RobolectricTestRunner.class)
public class MoreBatteryTest {

    /** The figure a fresh run works out at this battery level. */
    private static int remainingAt(int level, int scale) {
        // The third argument is 300 tenths, a battery temperature of 30.0 degrees.
        battery(level, scale, 300);
        // A start time of 0 lies far more than STEP_PERIOD in the past, so the activity works out
        // and stores a new figure instead of finishing.
        BatteryPrefs.getInstance().setStartTime(RuntimeEnvironment.getApplication(), 0);
        Robolectric.buildActivity(MoreBatteryActivity.class).setup();
        return BatteryPrefs.getInstance().getRemainingTime(RuntimeEnvironment.getApplication());
    }

    private static void assertBetween(int min, int max, int value) {
        // The failure message gives the value and the range it missed.
        assertTrue(value + " not in " + min + ".." + max, value >= min && value <= max);
    }

    @Test
    public void dashboardComputesTimeAndShowsItAfterTheAnimation() {
        battery(30, 100, 300);
        Activity activity = next(dashboard(R.id.moreBaterryButton), MoreBatteryActivity.class);
        // The WebView is the first child of the first child of the content view.
        WebView webView = (WebView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(View.INVISIBLE, webView.getVisibility());
        // While the page has not finished loading, 5 s pass and still no screen starts.
        idle(5000);
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/");
        assertEquals(View.VISIBLE, webView.getVisibility());
        // The result opens exactly 4200 ms after the page finishes: nothing has started at 4199
        // ms, and the next millisecond starts it.
        idle(4199);
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle(1);
        String text = text(next(activity, ResultMoreBatteryActivity.class), R.id.result_battery_time);
        assertTrue(text, text.matches("\\d+min"));
        // A level of 30 of 100 is 30 %; the range 22..45 is the same one remainingAt(15, 50)
        // checks, since that is also 30 %.
        assertBetween(22, 45, Integer.parseInt(text.replace("min", "")));

        // The figure just stored is inside the period, so a new click on the dashboard goes
        // straight to the result.
        started(dashboard(R.id.moreBaterryButton), ResultMoreBatteryActivity.class);
    }

    @Test
    public void remainingTimeFollowsTheLevelRanges() {
        // The figures are checked against ranges, not exact values, so each level is tried three
        // times.
        for (int i = 0; i < 3; i++) {
            assertBetween(6, 12, remainingAt(10, 100));
            assertBetween(22, 45, remainingAt(15, 50));
            assertBetween(0, 90, remainingAt(50, 100));
            assertBetween(72, 90, remainingAt(90, 100));
        }
        // A full battery gives 0.
        assertEquals(0, remainingAt(100, 100));
    }

    @Test
    public void periodRoutesToResultAndResultShowsHours() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        battery(50, 100, 300);
        // Five seconds short of a full period ago, the stored figure still counts.
        BatteryPrefs.getInstance().setStartTime(context, System.currentTimeMillis() - AppPreferences.STEP_PERIOD + 5000);
        // 85 minutes is shown as "1h 25min".
        BatteryPrefs.getInstance().setRemainingTime(context, 85);
        started(dashboard(R.id.moreBaterryButton), ResultMoreBatteryActivity.class);
        Activity again = Robolectric.buildActivity(MoreBatteryActivity.class).setup().get();
        // Opened directly inside the period, the activity finishes at once; the result screen is
        // then built from the intent it started.
        assertTrue(again.isFinishing());
        ActivityController<ResultMoreBatteryActivity> result = Robolectric.buildActivity(
                ResultMoreBatteryActivity.class, started(again, ResultMoreBatteryActivity.class)).setup();
        assertEquals("1h 25min", text(result.get(), R.id.result_battery_time));
        // Made again (a rotation), it still shows one functions card.
        result.recreate();
        assertEquals(1, ((ViewGroup) result.get().findViewById(R.id.functionsList)).getChildCount());

        // Exactly one period ago, the figure no longer counts, so the dashboard opens
        // MoreBatteryActivity to work out a new one.
        BatteryPrefs.getInstance().setStartTime(context, System.currentTimeMillis() - AppPreferences.STEP_PERIOD);
        started(dashboard(R.id.moreBaterryButton), MoreBatteryActivity.class);
    }
}
