/*
 * Robolectric tests of the app-lock tab in MainActivity and of locking a foreground app. The first
 * two tests open the tab with a fake launcher app and check the list, the lock toggle, and the
 * usage-access dialog that blocks locking until access is granted. The third saves a gesture
 * through GestureCheckActivity, locks two packages, then feeds foreground events to
 * ForegroundToastService and checks which of them open a gesture check. Wrong gestures keep the
 * check open, the saved one finishes it, and back from a check sends the user home.
 */
package br.com.lanvato.booster;

import static br.com.lanvato.booster.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;

import br.com.lanvato.applock.services.AppLockManager;
import br.com.lanvato.applock.services.ForegroundToastService;
import br.com.lanvato.applock.views.activities.GestureCheckActivity;
import br.com.lanvato.booster.views.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Test
    public void listsLauncherAppsAndTogglesLockAfterGesture() throws Exception {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        ListView list = openAppLock();
        // The fake launcher app and this app both appear, with Alpha in the first row and
        // unlocked.
        assertEquals("Alpha", text(list.getChildAt(0), R.id.title));
        assertEquals("Booster", text(list.getChildAt(1), R.id.title));
        assertEquals(R.drawable.ic_lock_open_grey600_24dp, lockIcon(list, 0));
        // Opening the tab starts the foreground service and, with no gesture saved yet, a gesture
        // check titled for a new gesture.
        assertEquals(ForegroundToastService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        GestureCheckActivity gestureCheck = next(activity, GestureCheckActivity.class);
        assertEquals(app.getString(R.string.gesture_title_new), text(gestureCheck, R.id.title));

        // The first click locks the package and swaps the row icon after the looper runs; a second
        // click unlocks it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle(50);
        assertTrue(new AppLockManager(app).isLocked("com.example.alpha"));
        assertEquals(R.drawable.ic_lock_grey600_24dp, lockIcon(list, 0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(new AppLockManager(app).isLocked("com.example.alpha"));
    }

    @Test
    public void withoutUsageAccessAsksForItBeforeLocking() throws Exception {
        usageAccess(AppOpsManager.MODE_IGNORED);
        ListView list = openAppLock();
        // Without usage access a dialog is shown, no activity starts, and tapping a row locks
        // nothing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(new AppLockManager(app).isLocked("com.example.alpha"));

        // The positive button opens usage-access settings; returning from them with access granted
        // dismisses the dialog and starts the gesture check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        usageAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(settings, 0, null);
        idle(50);
        assertFalse(((Dialog) ShadowDialog.getLatestDialog()).isShowing());
        started(activity, GestureCheckActivity.class);
    }

    @Test
    public void lockedAppInForegroundNeedsTheSavedGesture() throws Exception {
        // Gesture points are x,y pairs; this one goes (0,0), (0,300), (300,300). A check opened
        // without a package stores it, shows the saved toast and finishes.
        Gesture saved = gesture(0, 0, 0, 300, 300, 300);
        GestureCheckActivity first = Robolectric.buildActivity(GestureCheckActivity.class).setup().get();
        first.onGesturePerformed(null, saved);
        assertEquals(app.getString(R.string.gesture_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(first.isFinishing());

        new AppLockManager(app).toggleLock("com.example.alpha");
        new AppLockManager(app).toggleLock("com.example.beta");
        // The service is created and started by hand, so it is already running when the foreground
        // events are added.
        ForegroundToastService service = Robolectric.buildService(ForegroundToastService.class).create().get();
        service.onStartCommand(null, 0, 1);
        Intent check = foreground("com.example.alpha");
        assertEquals("com.example.alpha", check.getStringExtra(GestureCheckActivity.EXTRA_PACKAGE_NAME));

        GestureCheckActivity lock = Robolectric.buildActivity(GestureCheckActivity.class, check).setup().get();
        // A different stroke is rejected with a toast and the check stays open; the saved one
        // finishes it and stores the unlocked package.
        lock.onGesturePerformed(null, gesture(0, 150, 300, 150, 0, 0, 300, 0));
        assertEquals(app.getString(R.string.gesture_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        lock.onGesturePerformed(null, saved);
        assertTrue(lock.isFinishing());
        assertEquals("com.example.alpha", PreferenceManager.getDefaultSharedPreferences(app).getString("lastUnlockPkg", ""));

        // An unlocked package opens nothing, and alpha, just unlocked, opens nothing again; beta
        // is still locked and opens a check.
        assertNull(foreground("com.example.other"));
        assertNull(foreground("com.example.alpha"));
        Intent beta = foreground("com.example.beta");
        assertEquals("com.example.beta", beta.getStringExtra(GestureCheckActivity.EXTRA_PACKAGE_NAME));
        GestureCheckActivity betaLock = Robolectric.buildActivity(GestureCheckActivity.class, beta).setup().get();
        // Back from a lock screen starts the home screen and finishes the check.
        betaLock.onBackPressed();
        Intent home = shadowOf(betaLock).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(betaLock.isFinishing());
    }

    /**
     * Registers Alpha as a launcher activity, opens MainActivity, switches to the app-lock tab and
     * waits until at least two rows are laid out.
     */
    private ListView openAppLock() throws Exception {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.alpha";
        info.activityInfo.name = "com.example.alpha.Main";
        info.activityInfo.nonLocalizedLabel = "Alpha";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.nav_app_lock).performClick();
        // Starts recorded so far are dropped, so later checks see only what follows.
        shadowOf(activity).clearNextStartedActivities();
        idle(50);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() >= 2, false);
        return list;
    }

    /** The gesture check that a foreground change to pkg opens, or null. */
    private Intent foreground(String pkg) throws InterruptedException {
        // Sleeping 2 ms before stamping now minus 1 ms keeps successive events apart in time.
        Thread.sleep(2);
        UsageEvents.Event event = ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(pkg).setTimeStamp(System.currentTimeMillis() - 1)
                .setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build();
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(event);
        // One second of looper time lets the service notice the event before the started activity
        // is read.
        idle(1000);
        return shadowOf(app).getNextStartedActivity();
    }

    private static Gesture gesture(float... xy) {
        ArrayList<GesturePoint> points = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) {
            // Each point's time is its array index × 10, so three points are stamped 0, 20 and 40.
            points.add(new GesturePoint(xy[i], xy[i + 1], i * 10));
        }
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        return gesture;
    }

    private static int lockIcon(ListView list, int row) {
        // The resource id the row's lock icon was created from, which tells the locked icon from
        // the open one.
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId();
    }
}
