/*
 * Shows a dashboard with RAM and storage usage arcs and buttons that open the other tools through
 * the host BaseActivity. onActivityCreated reads total memory once and saves it to the BOOST
 * preferences. It then fills the storage arc and subtitle, runs a first memory update and creates
 * the handler. From then on refreshRunnable recomputes memory use every 5 seconds between onResume
 * and onStop. onCreateView must run first, since onActivityCreated and updateMemoryStats both
 * write to the views it looks up.
 */
package br.com.lanvato.booster.views.fragments;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvato.booster.R;
import br.com.lanvato.booster.model.MemoryInfo;
import br.com.lanvato.booster.utils.ColorArcProgressBar;
import br.com.lanvato.booster.utils.MemoryUtils;
import br.com.lanvato.booster.utils.SizeFormatter;
import br.com.lanvato.booster.utils.StorageUtils;
import br.com.lanvato.booster.views.activities.BaseActivity;
import br.com.lanvato.booster.views.activities.MainActivity;

public class DashboardFragment extends Fragment {
    private BaseActivity activity;
    private ColorArcProgressBar ramProgress, diskProgress;
    private ImageView boosterIcon, cpuIcon, memoryIcon, batteryIcon, temperatureIcon;
    private ViewGroup rootView;
    private LinearLayout menuLayout;
    /**
     * Read once in onActivityCreated; every later refresh measures against this value.
     */
    private long totalMemory;
    private TextView ramSubtitle, diskSubtitle;
    private SharedPreferences preferences = null;
    private MemoryInfo memoryStats;
    /**
     * Created in onActivityCreated, which must run before onResume posts to it.
     */
    private Handler handler = null;

    /**
     * Posts itself again after each run, so once posted it repeats every 5000 ms until
     * removeCallbacks in onResume or onStop.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            updateMemoryStats();
            handler.postDelayed(refreshRunnable, 5000);
        }
    };

    private void updateMemoryStats(){
        // availMem comes from a fresh ActivityManager.MemoryInfo on each call; total memory is the
        // cached field.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

        ActivityManager activityManager = (ActivityManager) getActivity()
                .getSystemService(Context.ACTIVITY_SERVICE);

        activityManager.getMemoryInfo(mi);

        // A new MemoryInfo is built on each call and replaces the previous one.
        memoryStats = new MemoryInfo();

        long usedMemory = totalMemory - mi.availMem;

        long availableMemory = mi.availMem;

        // Float division, then truncation: with 4,000,000,000 bytes total and 1,000,000,000
        // available, used is 3,000,000,000 and the result is 75.
        int usedMemoryPercentage = (int) (((float) (usedMemory) / (float) totalMemory) * 100f);
        // Below 1% the truncated value is 0, and the arc and subtitle keep their previous values.
        if (usedMemoryPercentage != 0) {
            String available_memory = SizeFormatter.formatSize(availableMemory,0);
            memoryStats.setFreeMemory(available_memory);

            String total_memory = SizeFormatter.formatSize(totalMemory,0);
            memoryStats.setTotalMemory(total_memory);

            String used_memory = SizeFormatter.formatSize(usedMemory,0);
            memoryStats.setUsedMemory(used_memory);
            memoryStats.setUsedMemoryPercentage(usedMemoryPercentage);

            ramProgress.setCurrentValues(usedMemoryPercentage);
            // The subtitle reads used/total, both formatted by SizeFormatter.
            ramSubtitle.setText(memoryStats.getUsedMemory()+"/"+memoryStats.getTotalMemory());
        }
        // Last boost details come from the last_boost preferences, each defaulting to an empty
        // string when never written.
        SharedPreferences lastBoost = getActivity().getSharedPreferences("last_boost", Context.MODE_PRIVATE);
        String last_boost_time = lastBoost.getString("boost_time", "");
        String last_memory_cleaned = lastBoost.getString("memory_cleaned", "");
        String last_cache_cleaned = lastBoost.getString("cache_cleaned", "");

        memoryStats.setLastBoost(last_boost_time);
        memoryStats.setLastMemoryCleaned(last_memory_cleaned);
        memoryStats.setLastCacheCleaned(last_cache_cleaned);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        totalMemory = MemoryUtils.getTotalMemory();
        // totalMemory is stored under the BOOST preferences; commit writes synchronously before
        // the method continues.
        preferences = getActivity().getSharedPreferences("BOOST",Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEdit = preferences.edit();
        preferencesEdit.putLong("totalMemory", totalMemory);
        preferencesEdit.commit();

        StorageUtils storageUtils = new StorageUtils(getActivity());
        // Storage sizes are read through static StorageUtils methods as floats, so the percentage
        // is not truncated until the final cast.
        float freeStorage = StorageUtils.getAvailableDataBytes();
        float totalStorage = StorageUtils.getTotalDataBytes();
        float usedStorage = totalStorage - freeStorage;

        // With 32,000,000,000 bytes total and 8,000,000,000 free, used is 24,000,000,000 and the
        // arc shows 75.
        diskProgress.setCurrentValues((int) ((usedStorage/totalStorage)*100f));
        String usedDisk = SizeFormatter.formatSize((long) usedStorage,0);
        String totalDisk = SizeFormatter.formatSize((long) totalStorage,0);
        diskSubtitle.setText(usedDisk+"/"+totalDisk);
        // The first memory update runs at once; the repeating refresh only begins in onResume.
        updateMemoryStats();
        // A Handler built here binds to the calling thread's looper, the main thread during
        // lifecycle callbacks, so refreshRunnable runs there and can update views.
        handler = new Handler();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_dashboard, container, false);
        activity = (BaseActivity) getActivity();
        menuLayout = (LinearLayout) rootView.findViewById(R.id.menuLayout);

        // Lets onCreateOptionsMenu below add the dashboard menu.
        setHasOptionsMenu(true);

        // Elevation is set through ViewCompat, which does nothing on platforms without elevation
        // support.
        ViewCompat.setElevation(menuLayout, this.getResources().getDimension(R.dimen.toolbar_elevation));

        ramProgress = (ColorArcProgressBar) rootView.findViewById(R.id.ram);
        diskProgress = (ColorArcProgressBar) rootView.findViewById(R.id.disk);

        ramSubtitle = (TextView) rootView.findViewById(R.id.subTitleRam);
        diskSubtitle = (TextView) rootView.findViewById(R.id.subTitleDisk);
        boosterIcon = (ImageView) rootView.findViewById(R.id.booster_icon);
        memoryIcon = (ImageView) rootView.findViewById(R.id.memory_icon);
        cpuIcon = (ImageView) rootView.findViewById(R.id.cpu_icon);
        batteryIcon = (ImageView) rootView.findViewById(R.id.battery_icon);
        temperatureIcon = (ImageView) rootView.findViewById(R.id.temperatureIcon);

        // Tints each icon with its own color.
        boosterIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.cyano));
        memoryIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.orange));
        cpuIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.blue));
        batteryIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.green));
        temperatureIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.red_800));

        rootView.findViewById(R.id.moreBaterryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) getActivity()).openMoreBattery();
            }
        });
        TextView boostButton = (TextView) rootView.findViewById(R.id.boostButton);
        boostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) getActivity()).openBoost();
            }
        });

        rootView.findViewById(R.id.cleanMemoryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) getActivity()).openCleanMemory();
            }
        });

        rootView.findViewById(R.id.temperatureButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) getActivity()).openCpuTemperature();
            }
        });

        rootView.findViewById(R.id.antivirusButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The antivirus screen needs read access to external storage; without it the host
                // activity is asked to request the permission instead.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    ((BaseActivity) getActivity()).openAntivirus();
                } else {
                    ((BaseActivity) getActivity()).requestStoragePermission();
                }
            }
        });

        diskProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Lollipop and newer open the system internal storage settings; older versions
                // open the boost screen instead.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    Intent i = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                    startActivity(i);
                }else{
                    ((BaseActivity) getActivity()).openBoost();
                }
            }
        });

        ramProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) getActivity()).openCleanMemory();
            }
        });


        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items from other fragments before inflating the dashboard menu.
        menu.clear();
        inflater.inflate(R.menu.menu_dashboard, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The app-lock item requires the host to be a MainActivity, since the cast fails
        // otherwise; the call still falls through to super.
        if (id == R.id.action_applock) {
            ((MainActivity) getActivity()).showDefaultTab();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume without a stop before it still has the last run pending.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 5000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the repeating refresh; onResume starts it again.
        handler.removeCallbacks(refreshRunnable);
        // Each stop also asks the host activity to show an ad.
        activity.showAd();
    }
}
