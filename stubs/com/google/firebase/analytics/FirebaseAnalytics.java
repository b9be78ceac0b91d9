// Stand-in for the real Firebase Analytics library: the analytics service is not rebuilt; nothing is reported.
package com.google.firebase.analytics;

import android.content.Context;

/**
 * Analytics that reports nothing. One instance is shared.
 */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
