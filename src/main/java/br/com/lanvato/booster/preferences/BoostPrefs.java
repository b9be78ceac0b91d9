package br.com.lanvato.booster.preferences;

import android.content.Context;

/**
 * The boost's steps: the scan (BoostActivity), the analysis (AnalysisBoostActivity) and the size
 * boosted, shown by MakeBoostActivity. A step counts as done for AppPreferences.STEP_PERIOD.
 */
public class BoostPrefs {
    private static final String LAST_BOOST_TIME = "last_boost_time";
    private static final String LAST_ANALYSIS_TIME = "last_boost_analysis_time";
    private static final String BOOSTED_SIZE = "boosted_size";

    private static BoostPrefs instance;

    private BoostPrefs() {
    }

    public static BoostPrefs getInstance() {
        if (instance == null) {
            instance = new BoostPrefs();
        }
        return instance;
    }

    public void saveLastBoostTime(Context context, long time) {
        AppPreferences.putLong(context, LAST_BOOST_TIME, time);
    }

    public boolean isBoostPerformed(Context context) {
        return AppPreferences.isWithinPeriod(context, LAST_BOOST_TIME);
    }

    /** The same rule as isBoostPerformed, so BoostActivity and BaseActivity.openBoost agree. */
    public boolean isRecentlyBoosted(Context context) {
        return isBoostPerformed(context);
    }

    public void saveLastAnalysisTime(Context context, long time) {
        AppPreferences.putLong(context, LAST_ANALYSIS_TIME, time);
    }

    public boolean isAnalysisPerformed(Context context) {
        return AppPreferences.isWithinPeriod(context, LAST_ANALYSIS_TIME);
    }

    public void saveBoostedSize(Context context, long size) {
        AppPreferences.putLong(context, BOOSTED_SIZE, size);
    }

    public long getBoostedSize(Context context) {
        return AppPreferences.get(context).getLong(BOOSTED_SIZE, 0);
    }
}
