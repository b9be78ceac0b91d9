// Stand-in for the real Google Analytics library: the analytics service is not rebuilt; nothing is reported.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

/**
 * Analytics that reports nothing. One instance is shared.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }
}
