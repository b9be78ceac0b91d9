/*
 * Tests of the settings screen inside MainActivity. Before each test, the setup clears the
 * MemoryProtector singleton, saves Fahrenheit and quick access as on, and sets usage access to its
 * default mode. It then opens MainActivity and selects the settings tab. The tests check the saved
 * state shown on the cards, the unit chosen in the dialog and how it reaches the CPU temperature
 * result, quick access adding and removing two notifications, and the intents the remaining cards
 * start.
 */
package br.com.lanvato.booster;

import static br.com.lanvato.booster.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import br.com.lanvato.applock.views.activities.GestureCheckActivity;
import br.com.lanvato.booster.preferences.AppPreferences;
import br.com.lanvato.booster.preferences.CpuTempPrefs;
import br.com.lanvato.booster.utils.MemoryProtector;
import br.com.lanvato.booster.views.activities.BoostActivity;
import br.com.lanvato.booster.views.activities.CleanMemoryActivity;
import br.com.lanvato.booster.views.activities.MainActivity;
import br.com.lanvato.booster.views.activities.ResultCPUTemperatureActivity;
import br.com.lanvato.booster.views.fragments.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void openSettings() {
        // Clears the static field "instance", so a MemoryProtector made in an earlier test in the
        // same JVM is not reused.
        ReflectionHelpers.setStaticField(MemoryProtector.class, "instance", null);
        AppPreferences.getInstance().setTemperatureUnit(app, SettingsFragment.unitFahrenheit);
        AppPreferences.getInstance().setQuickAccessEnabled(app, true);
        // MODE_DEFAULT leaves the smart-memory box unchecked; the first test sets MODE_ALLOWED and
        // shows settings again to see it checked.
        usageAccess(AppOpsManager.MODE_DEFAULT);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(R.id.nav_settings);
    }

    private void show(int item) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(item);
        idle();
    }

    private boolean checked(int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        // Returns the intent the click started and takes it off the shadow's queue; the value is
        // null if nothing started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheSavedUnitQuickAccessAndUsageAccess() {
        assertEquals("Fahrenheit", text(activity, R.id.unitTextView));
        assertTrue(checked(R.id.quickAccessCheck));
        assertFalse(checked(R.id.smartMemoryCheck));
        usageAccess(AppOpsManager.MODE_ALLOWED);
        show(R.id.nav_dashboard);
        // Leaving the screen and showing it again makes the fragment read usage access anew.
        show(R.id.nav_settings);
        assertTrue(checked(R.id.smartMemoryCheck));
    }

    @Test
    public void chosenUnitIsSavedAndShownOnTheTemperatureResult() {
        // The battery reports 30.0 degrees, the figure on the card: 30 ºC is 86 ºF. The stored 10
        // ºC on the result is 50 ºF.
        battery(50, 100, 300);
        CpuTempPrefs.getInstance().setTemperature(app, 10f);
        String[] units = {"Celsius", "Fahrenheit", "Kelvin"};
        String[] results = {"10.0ºC", "50.0ºF", "283.K"};
        String[] cards = {"30.0ºC", "86.0ºF", "303.0K"};
        for (int unit = 0; unit < units.length; unit++) {
            activity.findViewById(R.id.temperatureUnit).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Dialog positions 0, 1 and 2 are Celsius, Fahrenheit and Kelvin, and the same index
            // is what gets saved.
            dialog.getListView().performItemClick(null, unit, unit);
            assertEquals(units[unit], text(activity, R.id.unitTextView));
            assertEquals(unit, AppPreferences.getInstance().getTemperatureUnit(app));

            show(R.id.nav_dashboard);
            // The result screen is built from the intent that the dashboard's temperature button
            // started.
            ResultCPUTemperatureActivity result = Robolectric.buildActivity(ResultCPUTemperatureActivity.class,
                    click(R.id.temperatureButton)).setup().get();
            idle();
            assertEquals(results[unit], text(result, R.id.result_cpu_temperature));
            assertEquals(cards[unit], text(result, R.id.temperature));
            // Goes back to settings so the next pass can open the unit dialog again.
            show(R.id.nav_settings);
        }
    }

    @Test
    public void quickAccessTogglesTheFlagAndTheNotifications() {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The setup left quick access on, so the first click turns it off and no notifications
        // remain.
        activity.findViewById(R.id.quickyAccess).performClick();
        assertFalse(checked(R.id.quickAccessCheck));
        assertFalse(AppPreferences.getInstance().isQuickAccessEnabled(app));
        assertEquals(0, notifications.size());

        activity.findViewById(R.id.quickyAccess).performClick();
        assertTrue(checked(R.id.quickAccessCheck));
        assertTrue(AppPreferences.getInstance().isQuickAccessEnabled(app));
        // Turning it on posts two notifications, with ids 0 and 1.
        assertEquals(2, notifications.size());
        Class<?>[] screens = {BoostActivity.class, CleanMemoryActivity.class};
        int[] titles = {R.string.tap_to_booster, R.string.tap_to_clean_memory};
        int[] colors = {R.color.cyano, R.color.orange};
        for (int id = 0; id < 2; id++) {
            // Id 0 is the boost notification in cyano and id 1 the clean-memory one in orange;
            // each one's content intent opens its screen.
            Notification notification = notifications.getNotification(id);
            assertEquals(app.getString(titles[id]), notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(ContextCompat.getColor(app, colors[id]), notification.color);
            assertEquals(screens[id].getName(), shadowOf(notification.contentIntent).getSavedIntent()
                    .getComponent().getClassName());
        }

        // A third click turns quick access off again and removes both notifications.
        activity.findViewById(R.id.quickyAccess).performClick();
        assertFalse(checked(R.id.quickAccessCheck));
        assertEquals(0, notifications.size());
    }

    @Test
    public void cardsOpenUsageAccessStorePageAndPasswordChange() {
        // Smart memory protection opens the system's usage-access settings.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, click(R.id.smartMemoryProtection).getAction());
        Intent rate = click(R.id.rateUs);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=br.com.lanvato.booster", rate.getDataString());
        Intent change = click(R.id.changePassword);
        assertEquals(GestureCheckActivity.class.getName(), change.getComponent().getClassName());
        // The password card opens the gesture check with the extra "change_password" set to true.
        assertTrue(change.getBooleanExtra("change_password", false));
    }
}
