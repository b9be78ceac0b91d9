package br.com.lanvato.booster.views.activities;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import br.com.lanvato.booster.R;
import br.com.lanvato.booster.views.fragments.AppLockFragment;
import br.com.lanvato.booster.views.fragments.AppsFragment2;
import br.com.lanvato.booster.views.fragments.DashboardFragment;
import br.com.lanvato.booster.views.fragments.InfoFragment;
import br.com.lanvato.booster.views.fragments.SettingsFragment;

/**
 * The start screen. A bottom navigation swaps the dashboard, apps, app lock, info and settings
 * screens in one container; the dashboard shows first.
 */
public class MainActivity extends BaseActivity {
    private Toolbar toolbar;
    private BottomNavigationView navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                showScreen(item.getItemId());
                return true;
            }
        });
        if (savedInstanceState == null) {
            showScreen(R.id.nav_dashboard);
        } else if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof AppsFragment2) {
            // A recreated activity gets its screen back from the fragment manager.
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the screen of the navigation item itemId in the container, tagged with the item id:
     * made on its first choice, attached again on later ones. The screen it leaves is detached,
     * never removed, so it keeps its activity for a loader that finishes later. AppsFragment2
     * makes the toolbar of its own layout the action bar, so this activity's toolbar hides while
     * it shows; every other screen puts its options menu in this activity's toolbar.
     */
    private void showScreen(int itemId) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment current = manager.findFragmentById(R.id.container);
        Fragment fragment = manager.findFragmentByTag(String.valueOf(itemId));
        if (current != null && current != fragment) {
            transaction.detach(current);
        }
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = newScreen(itemId);
            transaction.add(R.id.container, fragment, String.valueOf(itemId));
        }
        boolean ownToolbar = fragment instanceof AppsFragment2;
        if (!ownToolbar) {
            setSupportActionBar(toolbar);
        }
        toolbar.setVisibility(ownToolbar ? View.GONE : View.VISIBLE);
        transaction.commit();
    }

    private Fragment newScreen(int itemId) {
        if (itemId == R.id.nav_apps) {
            return new AppsFragment2();
        } else if (itemId == R.id.nav_app_lock) {
            return new AppLockFragment();
        } else if (itemId == R.id.nav_info) {
            return new InfoFragment();
        } else if (itemId == R.id.nav_settings) {
            return new SettingsFragment();
        }
        return new DashboardFragment();
    }

    /**
     * Shows the app-lock screen and checks its navigation item.
     */
    public void showDefaultTab() {
        navigation.setSelectedItemId(R.id.nav_app_lock);
    }
}
