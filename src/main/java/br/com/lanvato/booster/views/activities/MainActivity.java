package br.com.lanvato.booster.views.activities;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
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
     * Replaces the screen in the container with the one of the navigation item itemId.
     * AppsFragment2 makes the toolbar of its own layout the action bar, so this activity's toolbar
     * hides while it shows; every other screen puts its options menu in this activity's toolbar.
     */
    private void showScreen(int itemId) {
        Fragment fragment;
        if (itemId == R.id.nav_apps) {
            fragment = new AppsFragment2();
        } else if (itemId == R.id.nav_app_lock) {
            fragment = new AppLockFragment();
        } else if (itemId == R.id.nav_info) {
            fragment = new InfoFragment();
        } else if (itemId == R.id.nav_settings) {
            fragment = new SettingsFragment();
        } else {
            fragment = new DashboardFragment();
        }
        boolean ownToolbar = fragment instanceof AppsFragment2;
        if (!ownToolbar) {
            setSupportActionBar(toolbar);
        }
        toolbar.setVisibility(ownToolbar ? View.GONE : View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Shows the app-lock screen and checks its navigation item.
     */
    public void showDefaultTab() {
        navigation.setSelectedItemId(R.id.nav_app_lock);
    }
}
