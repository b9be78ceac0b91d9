package br.com.lanvato.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import br.com.lanvato.booster.preferences.AppPreferences;
import br.com.lanvato.booster.preferences.BatteryPrefs;
import br.com.lanvato.booster.views.activities.MainActivity;
import br.com.lanvato.booster.views.activities.MoreBatteryActivity;
import br.com.lanvato.booster.views.activities.ResultMoreBatteryActivity;

@RunWith(RobolectricTestRunner.class)
public class MoreBatteryTest {

    private static void battery(int level, int scale) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300));
    }

    /** Clicks the dashboard's more-battery button and returns the screen it starts. */
    private static Intent openFromDashboard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.moreBaterryButton).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The figure a fresh run works out at this battery level. */
    private static int remainingAt(int level, int scale) {
        battery(level, scale);
        BatteryPrefs.getInstance().setStartTime(RuntimeEnvironment.getApplication(), 0);
        Robolectric.buildActivity(MoreBatteryActivity.class).setup();
        return BatteryPrefs.getInstance().getRemainingTime(RuntimeEnvironment.getApplication());
    }

    private static void assertBetween(int min, int max, int value) {
        assertTrue(value + " not in " + min + ".." + max, value >= min && value <= max);
    }

    @Test
    public void dashboardComputesTimeAndShowsItAfterTheAnimation() {
        battery(30, 100);
        Intent first = openFromDashboard();
        assertEquals(MoreBatteryActivity.class.getName(), first.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(MoreBatteryActivity.class, first).setup().get();
        WebView webView = (WebView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(View.INVISIBLE, webView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/");
        assertEquals(View.VISIBLE, webView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4199));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultMoreBatteryActivity.class.getName(), next.getComponent().getClassName());

        Activity result = Robolectric.buildActivity(ResultMoreBatteryActivity.class, next).setup().get();
        String text = ((TextView) result.findViewById(R.id.result_battery_time)).getText().toString();
        assertTrue(text, text.matches("\\d+min"));
        assertBetween(22, 45, Integer.parseInt(text.replace("min", "")));

        assertEquals(ResultMoreBatteryActivity.class.getName(), openFromDashboard().getComponent().getClassName());
    }

    @Test
    public void remainingTimeFollowsTheLevelRanges() {
        for (int i = 0; i < 3; i++) {
            assertBetween(6, 12, remainingAt(10, 100));
            assertBetween(22, 45, remainingAt(15, 50));
            assertBetween(0, 90, remainingAt(50, 100));
            assertBetween(72, 90, remainingAt(90, 100));
        }
        assertEquals(0, remainingAt(100, 100));
    }

    @Test
    public void periodRoutesToResultAndResultShowsHours() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        battery(50, 100);
        BatteryPrefs.getInstance().setStartTime(context, System.currentTimeMillis() - AppPreferences.STEP_PERIOD + 5000);
        BatteryPrefs.getInstance().setRemainingTime(context, 85);
        assertEquals(ResultMoreBatteryActivity.class.getName(), openFromDashboard().getComponent().getClassName());
        Activity again = Robolectric.buildActivity(MoreBatteryActivity.class).setup().get();
        assertTrue(again.isFinishing());
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(ResultMoreBatteryActivity.class.getName(), next.getComponent().getClassName());
        Activity result = Robolectric.buildActivity(ResultMoreBatteryActivity.class, next).setup().get();
        assertEquals("1h 25min", ((TextView) result.findViewById(R.id.result_battery_time)).getText().toString());

        BatteryPrefs.getInstance().setStartTime(context, System.currentTimeMillis() - AppPreferences.STEP_PERIOD);
        assertEquals(MoreBatteryActivity.class.getName(), openFromDashboard().getComponent().getClassName());
    }
}
