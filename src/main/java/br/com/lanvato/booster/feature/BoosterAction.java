/*
 * Maps each booster feature to its display order, icon, color, title and message string resources,
 * and to the activity class that runs it. findByActivity goes the other way and turns an activity
 * class back into its action, which gives access to the matching resources.
 */
package br.com.lanvato.booster.feature;

import br.com.lanvato.booster.R;
import br.com.lanvato.booster.views.activities.BoostActivity;
import br.com.lanvato.booster.views.activities.CleanMemoryActivity;

public enum BoosterAction {
    BOOST(0, R.drawable.ic_logo_white, R.color.cyano, BoostActivity.class, R.string.tap_to_booster,
            R.string.booster_pending),
    CLEAN_MEMORY(1, R.drawable.ic_logo_white, R.color.orange, CleanMemoryActivity.class,
            R.string.tap_to_clean_memory, R.string.clean_memory_pending);

    private int colorRes;
    private Class activity;
    private int iconRes;
    private int messageRes;
    /**
     * Position of the action, set by hand to 0 for BOOST and 1 for CLEAN_MEMORY rather than taken
     * from ordinal().
     */
    private int order;
    private int titleRes;

    private BoosterAction(int order, int iconRes, int colorRes, Class activity, int titleRes,
                          int messageRes) {
        this.order = order;
        this.iconRes = iconRes;
        this.activity = activity;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
        this.colorRes = colorRes;
    }

    /**
     * Scans values() in declaration order and matches the Class by reference. It returns null when
     * no constant names that activity, for example any class other than BoostActivity or
     * CleanMemoryActivity, so callers must check for null.
     */
    public static BoosterAction findByActivity(Class activity) {
        for (BoosterAction action : values()) {
            if (action.getActivity() == activity) {
                return action;
            }
        }
        return null;
    }

    public int getOrder() {
        return this.order;
    }

    public int getColorRes() {
        return colorRes;
    }

    public Class getActivity() {
        return this.activity;
    }

    public int getMessageRes() {
        return this.messageRes;
    }

    public int getTitleRes() {
        return this.titleRes;
    }
}
