/*
 * Finds apps holding cache, lets the user pick which ones to clear, and hands off to the cleaning
 * screen. onCreate binds the views and calls loadApps. Its background task builds cleanableApps
 * from recent apps or from user apps, keeps those whose cache total is above zero and under
 * 200,000,000 bytes, and sorts them by size. onPostExecute then attaches the header and
 * CacheCleanAdapter and wires the select-all, row and clean listeners. Each listener reads the
 * selected total from that adapter, so none can run before it exists. The clean button stores the
 * time and the selected size through CleanMemoryRecorder before starting MakeCleanMemoryActivity.
 */
package br.com.lanvato.booster.views.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lanvato.booster.R;
import br.com.lanvato.booster.adapters.CacheCleanAdapter;
import br.com.lanvato.booster.preferences.CleanMemoryRecorder;
import br.com.lanvato.booster.model.AppInfo;
import br.com.lanvato.booster.utils.AppUtils;
import br.com.lanvato.booster.utils.SizeFormatter;

import java.util.ArrayList;
import java.util.Collections;

public class AnalysisCleanMemoryActivity extends BaseActivity {
    private ListView listView;
    private View headerView;
    private CacheCleanAdapter adapter;
    /**
     * Replaced with a fresh list on each loadApps call and filled only on the background thread;
     * the adapter receives it only after doInBackground has returned.
     */
    private ArrayList<AppInfo> cleanableApps;
    private CheckBox selectAllCheckBox;
    private TextView sizeText;
    private Button cleanButton;
    private RelativeLayout analysisLayout;
    private ProgressBar progressBar;

    /**
     * onPreExecute and onPostExecute run on the UI thread and are the only places that touch
     * views; doInBackground only builds and sorts the list, so the screen stays responsive while
     * sizes are read.
     */
    private void loadApps() {
        analysisLayout.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                cleanableApps = new ArrayList<>();

                // Usage-stats access decides the source list: recent apps when it is granted,
                // otherwise every user app.
                ArrayList<AppInfo> apps = AppUtils.hasUsageStatsPermission(AnalysisCleanMemoryActivity.this)
                        ? AppUtils.getRecentApps(AnalysisCleanMemoryActivity.this)
                        : AppUtils.getUserApps(AnalysisCleanMemoryActivity.this);

                for (AppInfo appInfo : apps) {
                    // Each app adds a 50 ms pause, so 40 apps keep the progress bar up for at
                    // least two seconds. The pause comes before the read, so the size asked for
                    // above has time to arrive.
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Cache total is external plus internal, e.g. 3,000,000 external and 1,500,000
                    // internal give 4,500,000 bytes.
                    long cacheSize = appInfo.getExternalCacheSize() + appInfo.getCacheSize();

                    // Apps with zero cache are skipped, and so is any total of 200,000,000 bytes
                    // or more; the 4,500,000 example passes and is stored on the app with setSize.
                    if (cacheSize > 0 && cacheSize < 200000000) {
                        appInfo.setSize(cacheSize);
                        cleanableApps.add(appInfo);
                    }
                }
                // SORT is static and shared by every AppInfo, so it is set right before sorting,
                // and any later sort of AppInfo elsewhere also sees SORT_SIZE.
                AppInfo.SORT = AppInfo.SORT_SIZE;
                Collections.sort(cleanableApps);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // The header row is added before setAdapter, which ListView required on platform
                // versions before KitKat.
                headerView = getLayoutInflater().inflate(R.layout.clean_memory_header, null);
                sizeText = (TextView) headerView.findViewById(R.id.size);
                selectAllCheckBox = (CheckBox) headerView.findViewById(R.id.checkbox);
                adapter = new CacheCleanAdapter(AnalysisCleanMemoryActivity.this, cleanableApps);
                listView.addHeaderView(headerView);
                listView.setAdapter(adapter);
                progressBar.setVisibility(View.GONE);
                // The first selection follows the checkbox's state from the header layout, and the
                // size label is filled at once so it matches that selection.
                adapter.selectAll(selectAllCheckBox.isChecked());
                sizeText.setText(SizeFormatter.formatSize(adapter.getSelectedCacheSize(), 0));

                selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        adapter.selectAll(isChecked);
                        sizeText.setText(SizeFormatter.formatSize(adapter.getSelectedCacheSize(), 0));
                    }
                });

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
                        // the header row carries no item
                        if (appInfo == null) {
                            return;
                        }
                        // Flips the app's own flag, then copies it onto this row's checkbox so the
                        // row updates at once; notifyDataSetChanged refreshes the other rows.
                        appInfo.setSelected(!appInfo.isSelected());

                        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                        checkBox.setChecked(appInfo.isSelected());

                        sizeText.setText(SizeFormatter.formatSize(adapter.getSelectedCacheSize(), 0));
                        adapter.notifyDataSetChanged();
                    }
                });

                cleanButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The time and size are saved before startActivity and finish, so both are
                        // stored before this screen closes.
                        long time = System.currentTimeMillis();
                        CleanMemoryRecorder.getInstance().saveLastCleanTime(AnalysisCleanMemoryActivity.this, time);
                        Intent intent = new Intent(AnalysisCleanMemoryActivity.this, MakeCleanMemoryActivity.class);
                        intent.putExtra("showResult", false);
                        // The stored size is the adapter's selected total at the moment of the
                        // click, not the total of every listed app.
                        CleanMemoryRecorder.getInstance().saveCleanedSize(AnalysisCleanMemoryActivity.this, adapter.getSelectedCacheSize());
                        startActivity(intent);
                        finish();
                    }
                });
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }
        }.execute();
    }

    /**
     * Views are bound before loadApps because its callbacks read progressBar, listView and
     * cleanButton.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis_clean_memory);
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.orange));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.orange_dark));
        }

        listView = (ListView) findViewById(R.id.listView);
        analysisLayout = (RelativeLayout) findViewById(R.id.analysis_layout);
        cleanButton = (Button) findViewById(R.id.cleanButton);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        loadApps();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; any other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
