/*
 * Shows the launcher apps as a list where tapping a row toggles that app's lock, gated on
 * usage-stats access. onCreateView starts loader 3. When it delivers, onLoadFinished fills the
 * shared apps list, starts ForegroundToastService and calls refreshList, which sorts, binds a
 * fresh adapter and either asks for usage access or opens GestureCheckActivity. The permission
 * dialog sends the user to usage access settings with request code 23, and onActivityResult checks
 * again on return, repeating the dialog until access is granted. The progress indicator shown in
 * onCreateView is hidden only when refreshList runs.
 */
package br.com.lanvato.booster.views.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.lanvato.applock.model.AppInfo;
import br.com.lanvato.applock.services.AppLockManager;
import br.com.lanvato.applock.services.ForegroundToastService;
import br.com.lanvato.applock.views.activities.GestureCheckActivity;
import br.com.lanvato.booster.R;
import br.com.lanvato.booster.adapters.AppLockAdapter;
import br.com.lanvato.booster.loader.LauncherAppsLoader;
import br.com.lanvato.booster.utils.AppUtils;
import br.com.lanvato.booster.views.activities.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLockFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<AppInfo>>,
        AdapterView.OnItemClickListener {

    private View rootView;
    private ListView listView;
    private List<AppInfo> apps;
    private BaseActivity activity;
    private AppLockAdapter adapter;
    private AppLockManager lockService;
    /**
     * Holds the most recent permission dialog so onActivityResult can dismiss it; each
     * showPermissionDialog call replaces it.
     */
    private Dialog dialog;


    @Override
    public Loader<List<AppInfo>> onCreateLoader(int id, Bundle args) {
        return new LauncherAppsLoader(this.getActivity());
    }

    @Override
    public void onLoaderReset(Loader<List<AppInfo>> cursorLoader) {
        // Clearing the list and binding a new adapter over it removes the loader's data from the
        // view.
        apps.clear();
        adapter = new AppLockAdapter(this.getActivity(), apps);
        listView.setAdapter(adapter);
    }

    @Override
    public void onLoadFinished(Loader<List<AppInfo>> loader, List<AppInfo> data) {
        int id = loader.getId();
        // Only loader id 3, the one started in onCreateView, is handled; results for any other id
        // are ignored.
        switch (id) {
            case 3:
                apps.clear();
                apps.addAll(data);
                refreshList();
                ForegroundToastService.start(getActivity());
                break;
        }

    }

    private void refreshList() {
        // Hides the progress shown in onCreateView, so the spinner stays until the first load
        // finishes.
        activity.hideProgress();
        // Orders rows by AppInfo's natural ordering before the adapter is built.
        Collections.sort(apps);
        adapter = new AppLockAdapter(this.getActivity(), apps);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Without usage-stats access the dialog opens; with it the gesture check screen opens
        // after each load that finishes.
        if (!AppUtils.hasUsageStatsPermission(getActivity())) {
            showPermissionDialog();
        } else {
            Intent intent = new Intent(activity, GestureCheckActivity.class);
            startActivity(intent);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_app_locker, container, false);
        activity = (BaseActivity) getActivity();

        activity.showProgress();

        lockService = new AppLockManager(getActivity());
        listView = (ListView) rootView.findViewById(R.id.listView);

        apps = new ArrayList<AppInfo>();

        // Start the loader, or restart it if it already exists, then load it
        Loader loader =  this.getActivity().getSupportLoaderManager().getLoader(3);

        if (loader == null) {
            loader = this.getActivity().getSupportLoaderManager().initLoader(3, null, this);
        } else {
            loader = this.getActivity().getSupportLoaderManager().restartLoader(3, null, this);
        }

        // forceLoad starts a load at once, whether the loader was just created or restarted.
        loader.forceLoad();
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by other fragments and inflates none, so this screen has no menu
        // items of its own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Toggling is refused until usage access is granted; the dialog opens instead.
        if (!AppUtils.hasUsageStatsPermission(getActivity())) {
            showPermissionDialog();
            return;
        }
        try {
            AppInfo app = (AppInfo) adapterView.getItemAtPosition(i);
            // Lock state is keyed by package name; notifyDataSetChanged redraws the rows so the
            // new state shows.
            lockService.toggleLock(app.getPackageName());
            this.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_ask_permission, null);
        builder.setView(view).setPositiveButton(R.string.enable_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                // Request code 23 is matched in onActivityResult to check access again when the
                // user returns.
                startActivityForResult(intent, 23);
            }
        });

        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 23) {
            // Access still missing: the dialog is shown again, so the user is prompted until they
            // grant it or leave.
            if (!AppUtils.hasUsageStatsPermission(getActivity())) {
                showPermissionDialog();
            } else {
                dismissDialog();
                ForegroundToastService.start(getActivity());
                Intent intent = new Intent(getActivity(), GestureCheckActivity.class);
                startActivity(intent);
            }
        }
    }


    private void dismissDialog() {
        // Null when no dialog has been shown yet.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Every stop asks the host activity to show an ad.
        activity.showAd();
    }
}
