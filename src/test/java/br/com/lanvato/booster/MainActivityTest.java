/*
 * Robolectric tests of the main screen. Before each test, the setup gives the data directory fixed
 * storage figures and makes free RAM 355 per mille of the machine's total. It then builds
 * MainActivity through resume and runs the main looper's due tasks. The helpers read texts, read a
 * gauge's private value and build the expected "used/total" RAM text from the same per-mille
 * figure that is fed to the ActivityManager shadow. The tests cover the dashboard's figures, the
 * five bottom-navigation screens, the function buttons, the storage permission asked before
 * antivirus, and the RAM refresh that runs every five seconds.
 */
package br.com.lanvato.booster;

import static br.com.lanvato.booster.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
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
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import br.com.lanvato.booster.utils.MemoryUtils;
import br.com.lanvato.booster.utils.SizeFormatter;
import br.com.lanvato.booster.views.activities.AntivirusActivity;
import br.com.lanvato.booster.views.activities.BoostActivity;
import br.com.lanvato.booster.views.activities.CPUTemperatureActivity;
import br.com.lanvato.booster.views.activities.CleanMemoryActivity;
import br.com.lanvato.booster.views.activities.MainActivity;
import br.com.lanvato.booster.views.activities.MoreBatteryActivity;
import br.com.lanvato.booster.views.fragments.AppLockFragment;
import br.com.lanvato.booster.views.fragments.AppsFragment2;
import br.com.lanvato.booster.views.fragments.DashboardFragment;
import br.com.lanvato.booster.views.fragments.InfoFragment;
import br.com.lanvato.booster.views.fragments.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read once per test instance, so setAvailableMemory and ramText both work from the same
     * total.
     */
    private final long total = MemoryUtils.getTotalMemory();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // 1,000,000 blocks of 4096 B, 250,000 available: 2.9 GB used of 3.8 GB, 75 %.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 250000, 250000);
        // With 355 per mille free, 645 per mille is used, which is 64.5 %; the dashboard test
        // expects the RAM gauge to show 64.
        setAvailableMemory(355);
        // setup() takes the activity through create, start and resume; the idle() that follows
        // runs the tasks those steps posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Free RAM in thousandths of the machine's total. */
    private void setAvailableMemory(long perMille) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // The multiplication comes before the division so that little is lost to integer rounding.
        // For example, a total of 4,000,000,000 bytes at 355 gives 1,420,000,000 bytes free.
        info.availMem = total * perMille / 1000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    private String text(int id) {
        return Steps.text(activity, id);
    }

    private int gauge(int id) {
        // Reads the gauge view's private field "currentValue" by reflection; the cast fails if
        // that field is not an Integer.
        return (Integer) ReflectionHelpers.getField(activity.findViewById(id), "currentValue");
    }

    private String ramText(long perMille) {
        // Repeats the integer arithmetic of setAvailableMemory, so the expected used figure
        // matches the byte count the activity reads to the byte.
        long used = total - total * perMille / 1000;
        return SizeFormatter.formatSize(used, 0) + "/" + SizeFormatter.formatSize(total, 0);
    }

    private Object screen() {
        // The fragment now in the container; the tests compare its class to tell which screen
        // shows.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void assertOpens(int id, Class<?> cls) {
        activity.findViewById(id).performClick();
        // started() takes the next started intent off the shadow's queue, so every click is
        // checked against its own intent.
        started(activity, cls);
    }

    @Test
    public void dashboardShowsRamAndStorageFromTheSystem() {
        // The dashboard is the screen the activity shows first.
        assertTrue(screen() instanceof DashboardFragment);
        assertTrue(total > 0);
        assertEquals(ramText(355), text(R.id.subTitleRam));
        assertEquals(64, gauge(R.id.ram));
        assertEquals("2.9 GB/3.8 GB", text(R.id.subTitleDisk));
        assertEquals(75, gauge(R.id.disk));
    }

    @Test
    public void navigationShowsTheFiveScreensAndAppLockItemOpensAppLock() throws Exception {
        BottomNavigationView navigation = (BottomNavigationView) activity.findViewById(R.id.navigation);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        int[] items = {R.id.nav_apps, R.id.nav_app_lock, R.id.nav_info, R.id.nav_settings, R.id.nav_dashboard};
        Class<?>[] screens = {AppsFragment2.class, AppLockFragment.class, InfoFragment.class,
                SettingsFragment.class, DashboardFragment.class};
        // Each screen's own views, shown again when it is chosen a second and third time.
        int[] contents = {R.id.listView, R.id.listView, R.id.wifi_status, R.id.temperatureUnit, R.id.ram};
        // Kept from before the loop: the RAM check reads this instance's text, so it passes only
        // if this same dashboard is the one shown again.
        Fragment dashboard = (Fragment) screen();
        // Fifteen passes go round the five items three times, so each screen is shown again after
        // being left.
        for (int i = 0; i < 3 * items.length; i++) {
            navigation.setSelectedItemId(items[i % 5]);
            idle();
            assertEquals(screens[i % 5], screen().getClass());
            View content = ((Fragment) screen()).getView().findViewById(contents[i % 5]);
            assertTrue(content.isShown());
            if (content instanceof ListView) {
                // The app lists load again: this app is listed on both.
                ListView list = (ListView) content;
                // Idles in 50 ms steps and sleeps until the list has rows beyond its headers and
                // footers; it fails after 10 s.
                waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount(), false);
            }
            // The toolbar is hidden only on the apps screen, which is index 0.
            assertEquals(i % 5 == 0 ? View.GONE : View.VISIBLE, toolbar.getVisibility());
            // The dashboard's RAM figures refresh only while it shows.
            TextView ram = ReflectionHelpers.getField(dashboard, "ramSubtitle");
            String before = ram.getText().toString();
            // Each pass uses a new free-RAM figure, from 300 at i = 0 to 860 at i = 14, so a
            // refresh would always change the text.
            setAvailableMemory(300 + 40 * i);
            // Five seconds is the dashboard's refresh period, as the last test shows.
            idle(5000);
            // Only index 4, the dashboard, may show the new figure; on any other screen the text
            // must stay as it was.
            assertEquals(i % 5 == 4 ? ramText(300 + 40 * i) : before, ram.getText().toString());
        }
        // The dashboard's menu sits in the activity's toolbar; its app-lock item shows that screen.
        toolbar.getMenu().performIdentifierAction(R.id.action_applock, 0);
        idle();
        assertTrue(screen() instanceof AppLockFragment);
        assertEquals(R.id.nav_app_lock, navigation.getSelectedItemId());
    }

    @Test
    public void dashboardButtonsOpenTheFunctions() {
        assertOpens(R.id.boostButton, BoostActivity.class);
        assertOpens(R.id.cleanMemoryButton, CleanMemoryActivity.class);
        assertOpens(R.id.temperatureButton, CPUTemperatureActivity.class);
        assertOpens(R.id.moreBaterryButton, MoreBatteryActivity.class);
    }

    @Test
    public void antivirusAsksForStorageFirst() {
        activity.findViewById(R.id.antivirusButton).performClick();
        // The first click starts an intent with no component, so no explicit screen opens before
        // the permission is granted.
        assertNull(shadowOf(activity).getNextStartedActivity().getComponent());
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With the permission granted, the same button now starts AntivirusActivity.
        assertOpens(R.id.antivirusButton, AntivirusActivity.class);
    }

    @Test
    public void ramFiguresRefreshEveryFiveSecondsUntilStopped() {
        setAvailableMemory(805);
        // At 4900 ms the refresh is still 100 ms away, so the text keeps the 355 figure set in the
        // setup.
        idle(4900);
        assertEquals(ramText(355), text(R.id.subTitleRam));
        idle(100);
        assertEquals(ramText(805), text(R.id.subTitleRam));
        // With 805 per mille free, 19.5 % is used, which the gauge shows as 19.
        assertEquals(19, gauge(R.id.ram));
        setAvailableMemory(505);
        idle(5000);
        assertEquals(ramText(505), text(R.id.subTitleRam));
        // After pause and stop, three full periods (15000 ms) pass without the text changing.
        controller.pause().stop();
        setAvailableMemory(705);
        idle(15000);
        assertEquals(ramText(505), text(R.id.subTitleRam));
    }
}
