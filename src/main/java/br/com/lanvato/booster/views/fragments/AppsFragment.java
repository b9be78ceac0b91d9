/*
 * Lists installed or system apps in an expandable list where the user can select several apps and
 * uninstall them, with a header showing the app count and total size. newInstance stores the app
 * type as an argument. onCreateView uses that value as the loader id, and onLoadFinished keeps
 * only entries of that type in the shared apps list. Each rebuild goes through showApps, which
 * binds a fresh adapter and registers this fragment again as its progress listener, while
 * loadAppSizes fills sizes asynchronously and refreshes the header on the UI thread. Sorting
 * follows the static AppInfo.SORT, and search filters the full list by name into a separate
 * adapter.
 */
package br.com.lanvato.booster.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.lanvato.booster.R;
import br.com.lanvato.booster.adapters.AppUninstallAdapter;
import br.com.lanvato.booster.callback.AppSelectedCallback;
import br.com.lanvato.booster.callback.ProgressCallback;
import br.com.lanvato.booster.loader.InstalledAppsLoader;
import br.com.lanvato.booster.model.AppInfo;
import br.com.lanvato.booster.utils.AppUtils;
import br.com.lanvato.booster.utils.SizeFormatter;
import br.com.lanvato.booster.views.activities.BaseActivity;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppsFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<AppInfo>>, ProgressCallback,
        MaterialSearchView.OnQueryTextListener, MaterialSearchView.SearchViewListener {

    private List<AppInfo> apps;
    private BaseActivity activity;
    private AppUninstallAdapter adapter;
    private ExpandableListView listView;
    private TextView headerText;

    private View headerView;
    private View footerView;
    private Button uninstallButton;
    private ProgressBar progressBar;
    /**
     * Set by this instance's uninstall click; the next onResume reads and clears it.
     */
    private boolean uninstalling = false;
    private MaterialSearchView searchView;
    private MenuItem searchMenuItem;
    private MenuItem infoMenuItem;
    private View rootView;



    /**
     * appType is both the loader id and the type filter in onLoadFinished, so only
     * AppInfo.TYPE_INSTALLED or AppInfo.TYPE_SYSTEM lead to a list being shown.
     */
    public static AppsFragment newInstance(int appType) {
        Bundle args = new Bundle();
        args.putInt("appType", appType);
        AppsFragment fragment = new AppsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSearchViewShown() {
        // Header and footer are removed here and added back in onSearchViewClosed(), which wraps the re-adding in a
        // try.
        this.listView.removeHeaderView(headerView);
        this.listView.removeFooterView(footerView);
    }

    @Override
    public void onProgress(int size) {
        if (adapter.getSelectedCount() > 0) {
            uninstallButton.setText(getString(R.string.uninstall)+" "+adapter.getSelectedCount()+" APPS ("+SizeFormatter.formatSize(adapter.getSelectedSize(), 0)+")");
            uninstallButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space in the layout.
            uninstallButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSearchViewClosed() {
        try {
            // Any exception from adding the views back is logged, and the header update below
            // still runs.
            this.listView.addFooterView(footerView);
            this.listView.addHeaderView(headerView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A negative total size means sizes are not known yet, so the header shows the loading
        // text.
        if (adapter.getTotalSize() < 0) {
            headerText.setText(R.string.loading);
            return;
        }

        headerText.setText(this.getActivity().getString(R.string.apps)+" "+adapter.getGroupCount()+" - "+this.getActivity().getString(R.string.used)+" "+SizeFormatter.formatSize(adapter.getTotalSize(), 0));
    }


    @Override
    public Loader<List<AppInfo>> onCreateLoader(int id, Bundle args) {
        return new InstalledAppsLoader(this.getActivity());
    }


    @Override
    public void onLoaderReset(Loader<List<AppInfo>> cursorLoader) {
        // Binds an adapter over the now empty list, so no rows show.
        apps.clear();
        showApps();
    }

    private  void showApps() {
        try {
            listView.setVisibility(View.VISIBLE);
            // Each call binds a new adapter over apps; the listener must be set again on it or
            // onProgress stops firing for the new adapter.
            adapter = new AppUninstallAdapter(this.getActivity(), apps);
            listView.setAdapter(adapter);
            adapter.setListener(this);
            // Hides the progress bar made visible in onCreateView.
            progressBar.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadAppSizes() {
        // Load each app's size and refresh the header as results arrive
        for (int i = 0; i < apps.size(); i++) {
            // One asynchronous size request per app; the callback may run off the UI thread, so
            // view work is posted with runOnUiThread.
            AppUtils.loadPackageSizeAsync(getActivity(), apps.get(i), new AppSelectedCallback() {
                @Override
                public void onAppSelected(AppInfo appInfo) {
                    // getActivity is null once the fragment is detached, and the result is then
                    // dropped.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Redraws rows with the new size and rewrites the header with the
                                // current count and total.
                                adapter.notifyDataSetChanged();
                                String text = null;
                                if (getActivity() != null) {
                                    text = getActivity().getString(R.string.apps);
                                }
                                // If the activity went away between posting and running, the
                                // header falls back to the literal "Apps".
                                headerText.setText(text == null ? "Apps" : text + " " + adapter.getGroupCount() + " - " + getActivity().getString(R.string.used) + " " + SizeFormatter.formatSize(adapter.getTotalSize(), 0));
                            }
                        });
                    }

                }
            });
        }
    }

    @Override
    public void onLoadFinished(Loader<List<AppInfo>> loader, List<AppInfo> data) {
        int id = loader.getId();
        // A reload after a package change delivers the whole list again, so it replaces the old one.
        apps.clear();
        // The loader id selects the type to keep: with id AppInfo.TYPE_INSTALLED, data of 5
        // installed and 20 system apps leaves 5 in apps.
        switch (id) {
            case AppInfo.TYPE_INSTALLED:
                for (AppInfo app : data) {
                    if (app.getType() == AppInfo.TYPE_INSTALLED) {
                        apps.add(app);
                    }
                }
                break;
            case AppInfo.TYPE_SYSTEM:
                for (AppInfo app : data) {
                    if (app.getType() == AppInfo.TYPE_SYSTEM) {
                        apps.add(app);
                    }
                }
                break;
            // Any other id returns after the clear above, without rebuilding the adapter or
            // loading sizes.
            default:
                return;
        }

        showApps();
        // Sizes load only after the adapter is bound, because each result calls
        // notifyDataSetChanged on it.
        loadAppSizes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_apps, container, false);
        activity = (BaseActivity) getActivity();

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        listView = (ExpandableListView) rootView.findViewById(R.id.listView);

        // Header and footer are inflated without a parent and kept in fields so the search
        // callbacks can remove them and add them back.
        headerView = this.getActivity().getLayoutInflater().inflate(R.layout.manager_app_header, null);
        // Padding is given in raw pixels, not dp.
        headerView.setPadding(16, 16, 16, 16);
        footerView = this.getActivity().getLayoutInflater().inflate(R.layout.padding_footer, null);
        headerText = (TextView) headerView.findViewById(R.id.textView);
        headerText.setText(R.string.loading);

        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        uninstallButton = (Button) rootView.findViewById(R.id.uninstallButton);
        uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One uninstall is started per selected package; with nothing selected the loop
                // does nothing and the flag stays unset.
                List<AppInfo> selectedApps = adapter.getSelectedApps();
                for (AppInfo app : selectedApps) {
                    uninstalling = true;
                    AppUtils.uninstallPackage(getActivity(),
                            app.getPackageName());
                }
            }
        });

        uninstallButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // The adapter is built over this same list instance; later loads clear and refill it in
        // place.
        apps = new ArrayList<AppInfo>();

        adapter = new AppUninstallAdapter(this.getActivity(), apps);
        listView.setAdapter(adapter);
        adapter.setListener(this);

        Bundle args = getArguments();
        // Requires construction through newInstance, which sets the arguments read here.
        int appType = args.getInt("appType");

        // Start the loader, or restart it if it already exists, then load it
        Loader loader =  this.getActivity().getSupportLoaderManager().getLoader(appType);

        if (loader == null) {
            loader = this.getActivity().getSupportLoaderManager().initLoader(appType, null, this);
        } else {
            loader = this.getActivity().getSupportLoaderManager().restartLoader(appType, null, this);
        }

        // forceLoad begins loading at once, whether the loader was just created or restarted.
        loader.forceLoad();

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_task, menu);
        infoMenuItem = menu.findItem(R.id.more_info);

        searchMenuItem = menu.findItem(R.id.search_button);
        // searchView is looked up in onViewCreated; it is wired to the menu item and to this
        // fragment only if already set.
        if (searchView != null) {
            searchView.setMenuItem(searchMenuItem);
            searchView.setOnQueryTextListener(this);
            searchView.setOnSearchViewListener(this);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.sort_by_size:
                // AppInfo.SORT is static, so the chosen order applies to every list sorted
                // afterwards, in any fragment.
                AppInfo.SORT = AppInfo.SORT_SIZE;
                break;
            case R.id.sort_by_name:
                AppInfo.SORT = AppInfo.SORT_NAME;
                break;
            case R.id.sort_by_date:
                AppInfo.SORT = AppInfo.SORT_DATE;
                break;
            default:
                // Other items return true without sorting or rebuilding.
                return true;
        }
        // Collections.sort uses AppInfo's natural ordering, then showApps binds a new adapter so
        // the new order shows.
        Collections.sort(apps);
        showApps();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // After an uninstall click, the next resume hides the button and closes the search view.
        if (uninstalling) {
            uninstalling = false;
            uninstallButton.setVisibility(View.INVISIBLE);
            searchView.closeSearch();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        activity.showAd();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the search view.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filtering always starts from the full apps list, not the last result, so deleting
        // characters widens the match again.
        onQueryTextChange(newText, apps);
        return false;
    }
    private void onQueryTextChange(String text, List<AppInfo> data) {
        List<AppInfo> filterList = new ArrayList<AppInfo>();
        for (int i = 0; i < data.size(); i++) {
            AppInfo app = data.get(i);
            // Case-insensitive substring match on the app name; an empty query matches every app.
            if (app.getAppname().toLowerCase().contains(text.toLowerCase())) {
                filterList.add(app);
            }
        }

        // With no match the list is hidden but the previous adapter stays bound.
        if (filterList.isEmpty()) {
            listView.setVisibility(View.GONE);
            return;
        }

        listView.setVisibility(View.VISIBLE);
        // The filtered adapter holds its own list, separate from apps; showApps or a new load
        // binds the full list again.
        adapter = new AppUninstallAdapter(this.getActivity(), filterList);
        listView.setAdapter(adapter);
        adapter.setListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The search view is looked up from the window's root view, not this fragment's layout, so
        // it belongs to the host activity's layout.
        searchView = (MaterialSearchView) getView().getRootView().findViewById(R.id.search_view);
        searchView.setVoiceSearch(false);
        searchView.setEllipsize(true);
    }
}
