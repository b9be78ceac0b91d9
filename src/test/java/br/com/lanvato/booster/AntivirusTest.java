/*
 * Robolectric tests of the antivirus flow, from the dashboard button through the scan screen to
 * the result cards. The first test installs fake packages, puts a readable and an unreadable APK
 * in Download and turns on both risky settings. It then polls the scan screen, recording each new
 * name shown and the gauge value at that moment, and checks the result's threat cards, risk count
 * and the intents their buttons start. The second test checks that the risk card follows the
 * settings when the result screen resumes. Step helpers such as next, dashboard, text and idle
 * come from Steps.
 */
package br.com.lanvato.booster;

import static br.com.lanvato.booster.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import br.com.lanvato.booster.views.activities.AntivirusActivity;
import br.com.lanvato.booster.views.activities.AntivirusResultActivity;

@RunWith(RobolectricTestRunner.class)
public class AntivirusTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Registers the package with the shadow package manager, carrying the given requested
     * permissions, so scans see it as installed.
     */
    private void install(String pkg, String label, int flags, String... permissions) {
        PackageInfo info = packageInfo(pkg, label, flags);
        info.requestedPermissions = permissions;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The views with this id inside the result's cards, top to bottom. */
    private static List<View> cardViews(Activity result, int id) {
        List<View> views = new ArrayList<>();
        ViewGroup cards = (ViewGroup) result.findViewById(R.id.cardsLayout);
        for (int i = 0; i < cards.getChildCount(); i++) {
            // findViewById also searches the card's children; cards without the id are skipped, so
            // list indices count only matching cards.
            View view = cards.getChildAt(i).findViewById(id);
            if (view != null) {
                views.add(view);
            }
        }
        return views;
    }

    /**
     * Returns the intent the click started from this activity, or null if none.
     */
    private static Intent clicked(Activity activity, View view) {
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void scanStepsThroughAppsAndListsThreatsRisksAndSmsReaders() throws Exception {
        // One user app and one system app both ask for READ_SMS, so the result can be checked to
        // keep only the user app.
        install("com.example.sms", "Sms Reader", 0, Manifest.permission.READ_SMS);
        install("com.example.system", "System Sms", ApplicationInfo.FLAG_SYSTEM, Manifest.permission.READ_SMS);
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        // The copy carries this app's package, which the result later names Booster and offers to
        // uninstall; the three-byte file cannot be parsed.
        Files.copy(new File("target/resources.ap_").toPath(), new File(download, "booster.apk").toPath());
        Files.write(new File(download, "broken.apk").toPath(), new byte[]{1, 2, 3});
        // Unknown sources and USB debugging are both on, which the result counts as two risks.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 1);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ADB_ENABLED, 1);
        // Storage permission lets the scan read the Download folder.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        Activity scan = next(dashboard(R.id.antivirusButton), AntivirusActivity.class);
        List<String> names = new ArrayList<>();
        List<Integer> gauge = new ArrayList<>();
        Intent next = null;
        // Polls at most 200 times, 100 ms each, until the scan starts its next activity; a name is
        // recorded only when it differs from the last one.
        for (int i = 0; i < 200 && next == null; i++) {
            String name = text(scan, R.id.appName);
            if (names.isEmpty() || !name.equals(names.get(names.size() - 1))) {
                names.add(name);
                // currentValue is a private field of the gauge, read by reflection.
                gauge.add((Integer) ReflectionHelpers.getField(scan.findViewById(R.id.scan), "currentValue"));
            }
            idle(100);
            next = shadowOf(scan).getNextStartedActivity();
        }
        // A user app is shown as the apps label plus its name, a system app by its package name.
        assertTrue(names.toString(), names.contains(app.getString(R.string.apps) + ": Sms Reader"));
        assertTrue(names.contains("com.example.system"));
        assertEquals(app.getString(R.string.privacy_problems), names.get(names.size() - 1));
        // The gauge must rise over the first three names and stand at 100 when the scan ends.
        assertTrue(gauge.toString(), gauge.get(0) < gauge.get(1) && gauge.get(1) < gauge.get(2));
        assertEquals(100, (int) ReflectionHelpers.getField(scan.findViewById(R.id.scan), "currentValue"));
        assertEquals(AntivirusResultActivity.class.getName(), next.getComponent().getClassName());

        Activity result = Robolectric.buildActivity(AntivirusResultActivity.class, next).setup().get();
        // Only the readable APK counts as a threat; the unreadable file yields no card.
        assertEquals("1 " + app.getString(R.string.threat_detected), text(result, R.id.ammountThreat));
        List<View> cardNames = cardViews(result, R.id.appName);
        // Two cards in order: the APK first, then the SMS reader; the system SMS app gets none.
        assertEquals(2, cardNames.size());
        assertEquals("Booster " + app.getString(R.string.installed_from_unknown_source), text(cardNames.get(0), R.id.appName));
        assertEquals("Sms Reader " + app.getString(R.string.permission_require), text(cardNames.get(1), R.id.appName));
        List<View> buttons = cardViews(result, R.id.solveButton);
        // The APK card's button asks to uninstall its package; the SMS card's opens that app's
        // details.
        Intent uninstall = clicked(result, buttons.get(0));
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:" + app.getPackageName(), uninstall.getDataString());
        Intent details = clicked(result, buttons.get(1));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.sms", details.getDataString());
        assertEquals("1 " + app.getString(R.string.threat_privacity), text(result, R.id.title));

        // Each risk row opens its own settings screen.
        assertEquals("2 " + app.getString(R.string.found_risks), text(result, R.id.ammountRisks));
        assertEquals(Settings.ACTION_SECURITY_SETTINGS,
                clicked(result, result.findViewById(R.id.openSettingsUnknownSource)).getAction());
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS,
                clicked(result, result.findViewById(R.id.openSettingsDebug)).getAction());
    }

    @Test
    public void riskCardFollowsSettingsOnReturn() {
        // Only USB debugging is on and nothing is installed, so the threat count and the
        // unknown-sources row are hidden.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ADB_ENABLED, 1);
        ActivityController<AntivirusResultActivity> controller = Robolectric.buildActivity(AntivirusResultActivity.class).setup();
        Activity result = controller.get();
        assertEquals(View.GONE, result.findViewById(R.id.ammountThreat).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.unknowSourceLayout).getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.debugUsbLayout).getVisibility());
        assertEquals("1 " + app.getString(R.string.found_risks), text(result, R.id.ammountRisks));

        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
        // Pausing and resuming re-reads the setting; with no risk left, the risk count view and
        // every card are gone.
        controller.pause().resume();
        assertNull(result.findViewById(R.id.ammountRisks));
        assertEquals(0, ((ViewGroup) result.findViewById(R.id.cardsLayout)).getChildCount());
    }
}
