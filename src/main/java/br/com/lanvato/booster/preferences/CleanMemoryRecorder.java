/*
 * Keeps the clean-memory step times and the cleaned size in the shared AppPreferences file, so
 * they outlive the activities that write them; a step's check turns true only after its save call,
 * and false again once the period passes.
 */
package br.com.lanvato.booster.preferences;

import android.content.Context;

/**
 * The clean-memory steps: the scan (CleanMemoryActivity), the clean (AnalysisCleanMemoryActivity)
 * and the size cleaned, shown by MakeCleanMemoryActivity. A step counts as done for
 * AppPreferences.STEP_PERIOD.
 */
public class CleanMemoryRecorder {
    private static final String LAST_SCAN_TIME = "last_clean_scan_time";
    private static final String LAST_CLEAN_TIME = "last_clean_time";
    private static final String CLEANED_SIZE = "cleaned_size";

    private static CleanMemoryRecorder instance;

    private CleanMemoryRecorder() {
    }

    public static CleanMemoryRecorder getInstance() {
        if (instance == null) {
            instance = new CleanMemoryRecorder();
        }
        return instance;
    }

    public void saveLastScanTime(Context context, long time) {
        AppPreferences.putLong(context, LAST_SCAN_TIME, time);
    }

    /**
     * Reads the scan time saved by saveLastScanTime: saved at 12:00, this is true at 12:09 and
     * false from 12:10, as the gap must stay under STEP_PERIOD.
     */
    public boolean isCleanPerformed(Context context) {
        return AppPreferences.isWithinPeriod(context, LAST_SCAN_TIME);
    }

    public void saveLastCleanTime(Context context, long time) {
        AppPreferences.putLong(context, LAST_CLEAN_TIME, time);
    }

    public boolean isAnalysisPerformed(Context context) {
        return AppPreferences.isWithinPeriod(context, LAST_CLEAN_TIME);
    }

    public void saveCleanedSize(Context context, long size) {
        AppPreferences.putLong(context, CLEANED_SIZE, size);
    }

    /**
     * 0 until saveCleanedSize has run.
     */
    public long getCleanedSize(Context context) {
        return AppPreferences.get(context).getLong(CLEANED_SIZE, 0);
    }
}
