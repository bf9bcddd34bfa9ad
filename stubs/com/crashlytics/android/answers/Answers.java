// Stand-in for Crashlytics Answers, as AdNetworkMetrics and FrozenActivityMonitor log to it.
package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Logs custom events; with no analytics service here they go to the device log.
 */
public class Answers {

    private static final String TAG = "Answers";
    private static Answers instance;

    public static synchronized Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, "Custom event: " + event);
    }
}
