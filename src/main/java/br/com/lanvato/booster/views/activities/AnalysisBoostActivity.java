/*
 * Lets the user choose which apps to boost and records the boost for the result screen. onCreate
 * styles the shared clean-memory layout in cyan and then calls loadApps. loadApps reads the app
 * list off the main thread, then builds the header with a select-all box and a size total, fills
 * the list and wires every listener. The two checkbox listeners and the item click listener keep
 * the header total in step with the selection. The boost button stops the picked apps, saves the
 * analysis time and the selected size in BoostPrefs, and hands over to MakeBoostActivity.
 */
package br.com.lanvato.booster.views.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.lanvato.booster.R;
import br.com.lanvato.booster.adapters.CacheCleanAdapter;
import br.com.lanvato.booster.model.AppInfo;
import br.com.lanvato.booster.preferences.BoostPrefs;
import br.com.lanvato.booster.utils.AppUtils;
import br.com.lanvato.booster.utils.SizeFormatter;

import java.util.ArrayList;

/**
 * The analysis step of boost: lists the recent or user apps for the user to pick, stops the
 * background processes of the picked ones and moves on to MakeBoostActivity.
 */
public class AnalysisBoostActivity extends BaseActivity {
    private ListView listView;
    /**
     * adapter, apps, selectAllCheckBox and sizeText stay null until the background load ends, so
     * every listener that uses them is registered in onPostExecute and none can run earlier.
     */
    private CacheCleanAdapter adapter;
    private ArrayList<AppInfo> apps;
    private CheckBox selectAllCheckBox;
    private TextView sizeText;
    private Button boostButton;
    private ProgressBar progressBar;

    /**
     * The apps are read off the main thread; the list and its listeners are set up in
     * onPostExecute.
     */
    private void loadApps() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                // The bar shows for the whole load and is hidden only after the adapter is set.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // With usage-stats access the list holds recent apps, otherwise the user apps; the
                // choice is made once per screen.
                apps = AppUtils.hasUsageStatsPermission(AnalysisBoostActivity.this)
                        ? AppUtils.getRecentApps(AnalysisBoostActivity.this)
                        : AppUtils.getUserApps(AnalysisBoostActivity.this);
                // The package sizes are reported on the main thread after each request; 50 ms per
                // app gives them time to arrive before the list shows, as in the cache scan.
                try {
                    // For 20 apps the wait is 50 × 20 = 1000 ms; an empty list waits 0 ms.
                    Thread.sleep(50L * apps.size());
                } catch (InterruptedException e) {
                    // An interrupt only cuts the wait short; the task still returns and the list
                    // still shows.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The header becomes row 0 of the list, so every app row sits one position after
                // its index in apps.
                View headerView = getLayoutInflater().inflate(R.layout.clean_memory_header, null);
                headerView.setBackgroundColor(ContextCompat.getColor(AnalysisBoostActivity.this, R.color.cyano));
                sizeText = (TextView) headerView.findViewById(R.id.size);
                selectAllCheckBox = (CheckBox) headerView.findViewById(R.id.checkbox);
                adapter = new CacheCleanAdapter(AnalysisBoostActivity.this, apps);
                listView.addHeaderView(headerView);
                listView.setAdapter(adapter);
                progressBar.setVisibility(View.GONE);
                // The first selection follows the checkbox's state from the layout; the listener
                // is attached afterwards, so this call and its total are not repeated by it.
                adapter.selectAll(selectAllCheckBox.isChecked());
                sizeText.setText(SizeFormatter.formatSize(adapter.getSelectedTotalSize(), 0));

                // Checking or unchecking selects every app or none, then recomputes the total from
                // the adapter.
                selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        adapter.selectAll(isChecked);
                        sizeText.setText(SizeFormatter.formatSize(adapter.getSelectedTotalSize(), 0));
                    }
                });

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position counts the header, so position 1 is apps.get(0); the header
                        // position yields null.
                        AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
                        // the header row carries no item
                        if (appInfo == null) {
                            return;
                        }
                        // The model flag is flipped first, and the row's checkbox and the total
                        // are then set from it.
                        appInfo.setSelected(!appInfo.isSelected());
                        ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(appInfo.isSelected());
                        sizeText.setText(SizeFormatter.formatSize(adapter.getSelectedTotalSize(), 0));
                    }
                });

                boostButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Walks apps, the same list the adapter was built on, so the picks match
                        // what the adapter counts; with nothing picked an empty list is passed on.
                        ArrayList<AppInfo> selectedApps = new ArrayList<>();
                        for (AppInfo appInfo : apps) {
                            if (appInfo.isSelected()) {
                                selectedApps.add(appInfo);
                            }
                        }
                        AppUtils.killBackgroundProcesses(AnalysisBoostActivity.this, selectedApps);
                        // Both values are saved before MakeBoostActivity starts, because its
                        // result screen reads the boosted size from BoostPrefs.
                        BoostPrefs.getInstance().saveLastAnalysisTime(AnalysisBoostActivity.this, System.currentTimeMillis());
                        BoostPrefs.getInstance().saveBoostedSize(AnalysisBoostActivity.this, adapter.getSelectedTotalSize());
                        Intent intent = new Intent(AnalysisBoostActivity.this, MakeBoostActivity.class);
                        // false makes MakeBoostActivity play its animation before the result.
                        intent.putExtra("showResult", false);
                        startActivity(intent);
                        // Finishing here means back from the result does not return to this list.
                        finish();
                    }
                });
            }
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The clean-memory analysis layout, in the boost colours.
        setContentView(R.layout.activity_analysis_clean_memory);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.cyano));
        // The status bar colour set next only takes effect with this flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.cyano_dark));

        listView = (ListView) findViewById(R.id.listView);
        boostButton = (Button) findViewById(R.id.cleanButton);
        // The layout's cleanButton is relabelled and tinted to act as the boost button.
        boostButton.setText(R.string.boost);
        ViewCompat.setBackgroundTintList(boostButton, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.cyano)));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Called last, because onPreExecute and onPostExecute use progressBar, listView and
        // boostButton, which are set above.
        loadApps();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without stopping any app.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
