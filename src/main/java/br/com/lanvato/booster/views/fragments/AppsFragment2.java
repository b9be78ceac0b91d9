/*
 * Hosts a tabbed pager of app lists under its own toolbar, which it installs as the host
 * activity's action bar. onCreateView inflates the layout, styles the tab strip white, builds an
 * AppTabsAdapter on the child fragment manager and links the tabs to the pager. onDestroyView
 * detaches the tab strip and drops the pager and adapter, and onStop asks the host BaseActivity to
 * show an ad. The host activity must be a BaseActivity, since it is cast to one.
 */
package br.com.lanvato.booster.views.fragments;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lanvato.booster.R;
import br.com.lanvato.booster.adapters.AppTabsAdapter;
import br.com.lanvato.booster.views.activities.BaseActivity;

/**
 * Fragmento principal para abas de aplicativos
 */

public class AppsFragment2 extends Fragment {

    private ViewPager pager;

    private TabLayout tabLayout;

    private View rootView;

    private AppBarLayout appBar;

    private AppTabsAdapter pagerAdapter;

    private BaseActivity activity;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_manager_apps, container, false);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // Kept in a field because onStop calls showAd on it; the cast requires a BaseActivity
        // host.
        activity = (BaseActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        appBar = (AppBarLayout) rootView.findViewById(R.id.appBar);
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);

        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        // Selected and unselected text both get white, so only the white indicator line marks the
        // selected tab.
        tabLayout.setTabTextColors(ContextCompat.getColor(getActivity(), android.R.color.white), ContextCompat.getColor(getActivity(), android.R.color.white));

        setHasOptionsMenu(true);


        ViewCompat.setElevation(appBar, getResources().getDimension(R.dimen.toolbar_elevation));

        // The child fragment manager makes the tab pages belong to this fragment, so they go away
        // with it.
        pagerAdapter = new AppTabsAdapter(getActivity(), getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        // The adapter fills its tabs before setupWithViewPager, which creates one tab per adapter
        // page present at that moment.
        pagerAdapter.refreshTabs();
        tabLayout.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the tab strip and drops the view references; any failure is only printed, so
        // the rest of teardown still runs.
        try {
            appBar.removeView(tabLayout);
            this.pager.invalidate();
            this.pager = null;
            this.pagerAdapter = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each time the fragment stops, the host activity is asked to show an ad.
        activity.showAd();
    }
}
