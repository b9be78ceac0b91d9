package br.com.lanvato.booster.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import br.com.lanvato.booster.R;
import br.com.lanvato.booster.views.fragments.AppsFragment;

public class AppTabsAdapter extends FragmentPagerAdapter {

    /**
     * The order sets the tab positions: 0 is installed and 1 is system. The same position is
     * passed to AppsFragment.
     */
    private int[] tabTitles = {R.string.installed, R.string.system};

    private Context context;

    public AppTabsAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    // Fragment shown in the given tab
    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call for that tab position.
        return AppsFragment.newInstance(position);
    }

    // Number of tabs
    @Override
    public int getCount() {
        return tabTitles.length;
    }

    // Tells the pager to rebuild its pages from the tab list
    public void refreshTabs() {
        notifyDataSetChanged();
    }

    // Title of the given tab
    @Override
    public CharSequence getPageTitle(int position) {
        return this.context.getString(tabTitles[position]);
    }
}
