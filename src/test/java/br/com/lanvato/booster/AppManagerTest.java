/*
 * Drives the app manager screen of MainActivity through Robolectric. Each test installs fake
 * packages with set labels, install times and sizes, opens the manager from the navigation, and
 * waits until its tabbed list has loaded every size. It then reads rows straight from the list's
 * laid-out child views. The helpers share the activity and the manager fragment that openManager
 * sets, so openManager must run before any lookup. Sorting and search go through toolbar menu
 * actions, ticks go through each row's checkbox, and uninstalling is checked by draining the
 * intents the activity starts.
 */
package br.com.lanvato.booster;

import static br.com.lanvato.booster.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.lanvato.booster.views.activities.MainActivity;

/**
 * The very tall screen lets every row be laid out as a child view, which titles and row need
 * because they only walk the list's children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class AppManagerTest {
    private MainActivity activity;
    private Fragment manager;

    @Test
    public void listsTabsWithSizesSortsAndSearches() throws Exception {
        install("com.example.alpha", "Alpha", false, 200, 1);
        install("com.example.beta", "Beta", false, 300, 3);
        install("com.example.gamma", "Gamma", false, 100, 2);
        install("com.example.sys", "SysTool", true, 50, 4);
        openManager();

        ExpandableListView list = waitForList(0);
        // The four apps include Booster itself, and 6.0 MB is Alpha 1 + Beta 3 + Gamma 2; the
        // system app is counted only on the second tab.
        assertEquals("Apps 4 - Used 6.0 MB", header(list));
        assertEquals("3.0 MB", text(row(list, "Beta"), R.id.subtitle));
        choose(R.id.sort_by_name);
        assertEquals(Arrays.asList("Alpha", "Beta", "Booster", "Gamma"), titles(list));
        choose(R.id.sort_by_date);
        // Date order puts the newest install time first: Beta 300, Alpha 200, Gamma 100, then
        // Booster.
        assertEquals(Arrays.asList("Beta", "Alpha", "Gamma", "Booster"), titles(list));
        choose(R.id.sort_by_size);
        // Size order puts the largest first: Beta 3, Gamma 2, Alpha 1 MB, then Booster.
        assertEquals(Arrays.asList("Beta", "Gamma", "Alpha", "Booster"), titles(list));

        toolbar().getMenu().performIdentifierAction(R.id.search_button, 0);
        idle(50);
        TextView box = (TextView) ((ViewGroup) manager.getView().findViewById(R.id.search_view)).getChildAt(0);
        // The search ignores case: "MM" matches only the "mm" in Gamma.
        box.setText("MM");
        idle(50);
        assertEquals(Arrays.asList("Gamma"), titles(list));
        // A tick made in a search stays shown, counted and uninstalled after the search and a sort.
        box(list, "Gamma").performClick();
        box.setText("");
        idle(50);
        assertTrue(box(list, "Gamma").isChecked());
        assertFalse(box(list, "Beta").isChecked());
        choose(R.id.sort_by_name);
        assertTrue(box(list, "Gamma").isChecked());
        assertFalse(box(list, "Alpha").isChecked());
        TextView button = (TextView) manager.getView().findViewById(R.id.uninstallButton);
        // Only Gamma is ticked, so the button counts one app of 2 MB.
        assertEquals("Uninstall 1 APPS (2.0 MB)", button.getText().toString());
        assertEquals(Arrays.asList("com.example.gamma"), uninstall(button));

        ((TabLayout) manager.getView().findViewById(R.id.tabLayout)).getTabAt(1).select();
        ExpandableListView system = waitForList(1);
        // The system tab holds SysTool alone, at 4 MB.
        assertEquals("Apps 1 - Used 4.0 MB", header(system));
        assertEquals(Arrays.asList("SysTool"), titles(system));
    }

    @Test
    public void capsSelectionAtTenAndUninstallsEachSelected() throws Exception {
        // Eleven apps of 1 MB each, one more than the tick limit, with install times 0 to 10.
        for (int i = 0; i < 11; i++) {
            install("com.example.app" + i, "App " + i, false, i, 1);
        }
        openManager();
        ExpandableListView list = waitForList(0);
        for (int i = 0; i < 11; i++) {
            box(list, "App " + i).performClick();
            // The first ten clicks tick their boxes; the eleventh is refused, leaving App 10
            // unticked and the limit toast shown.
            assertEquals(i < 10, box(list, "App " + i).isChecked());
        }
        assertEquals(activity.getString(R.string.uninstall_max_alert), ShadowToast.getTextOfLatestToast());
        TextView button = (TextView) manager.getView().findViewById(R.id.uninstallButton);
        assertEquals("Uninstall 10 APPS (10.0 MB)", button.getText().toString());
        // Unticking frees a place, so the count and size drop to 9 apps and 9.0 MB.
        box(list, "App 9").performClick();
        assertFalse(box(list, "App 9").isChecked());
        assertEquals("Uninstall 9 APPS (9.0 MB)", button.getText().toString());

        List<String> uninstalled = uninstall(button);
        assertEquals(9, uninstalled.size());
        assertFalse(uninstalled.contains("com.example.app9"));
        assertFalse(uninstalled.contains("com.example.app10"));
    }

    /** Presses the button and lists the packages whose system uninstall it starts. */
    private List<String> uninstall(TextView button) {
        // Clearing first keeps activities started earlier, such as during setup, out of the
        // returned list.
        shadowOf(activity).clearNextStartedActivities();
        button.performClick();
        List<String> uninstalled = new ArrayList<>();
        Intent intent;
        // Every started activity must be an uninstall request; for "package:com.example.gamma" the
        // scheme-specific part is the package name.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, intent.getAction());
            uninstalled.add(intent.getData().getSchemeSpecificPart());
        }
        return uninstalled;
    }

    private static CheckBox box(ExpandableListView list, String title) {
        return (CheckBox) row(list, title).findViewById(R.id.checkbox);
    }

    @Test
    public void reloadsWhenAPackageIsAddedOrRemoved() throws Exception {
        install("com.example.alpha", "Alpha", false, 200, 1);
        openManager();
        final ExpandableListView list = waitForList(0);

        install("com.example.delta", "Delta", false, 400, 2);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.delta")));
        // The broadcast alone must make the list reload and show the new package.
        waitFor(() -> titles(list).contains("Delta"), false);

        shadowOf(activity.getPackageManager()).removePackage("com.example.alpha");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.alpha")));
        waitFor(() -> !titles(list).contains("Alpha"), false);
    }

    private void install(String pkg, String label, boolean system, long installTime, int megabytes) {
        PackageInfo info = packageInfo(pkg, label, system ? ApplicationInfo.FLAG_SYSTEM : 0);
        info.firstInstallTime = installTime;
        // The long multiply keeps large sizes within range; 3 MB gives 3,145,728 bytes in the size
        // slot the manager shows as each row's subtitle.
        addPackage(info, megabytes * 1024L * 1024L, 0, 0);
    }

    private void openManager() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.nav_apps).performClick();
        idle(50);
        manager = activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private ExpandableListView waitForList(int tab) throws Exception {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // finds the fragment of the given tab.
        final Fragment page = manager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
        final ExpandableListView list = (ExpandableListView) page.getView().findViewById(R.id.listView);
        // The list is ready when the header shows its counts, rows exist and no row still shows
        // the loading subtitle.
        waitFor(() -> header(list).contains(" - ") && !titles(list).isEmpty()
                && row(list, null) == null, false);
        return list;
    }

    private Toolbar toolbar() {
        return (Toolbar) manager.getView().findViewById(R.id.toolbar);
    }

    private void choose(int itemId) {
        toolbar().getMenu().performIdentifierAction(itemId, 0);
        idle(50);
    }

    private static String header(ExpandableListView list) {
        TextView header = (TextView) list.findViewById(R.id.textView);
        // Before the header exists an empty string is returned, so the ready check fails instead
        // of throwing.
        return header == null ? "" : header.getText().toString();
    }

    /** The titles of the rows shown, in order. */
    private static List<String> titles(ExpandableListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a title view are skipped.
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The row titled title, or with title null the first row still loading its size. */
    private static View row(ExpandableListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // With title null, each row's subtitle is compared with the loading text; otherwise
            // each row's title is compared with title.
            TextView text = (TextView) row.findViewById(title == null ? R.id.subtitle : R.id.title);
            if (text != null && text.getText().toString().equals(title == null ? RuntimeEnvironment.getApplication().getString(R.string.loading) : title)) {
                return row;
            }
        }
        return null;
    }
}
