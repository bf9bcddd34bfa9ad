// Stand-in for the Moat analytics SDK's native video session, as MoatTracker calls it.
package com.moat.analytics.mobile.trm;

import android.util.Log;
import android.view.View;

import java.util.Map;

/**
 * A session for one ad: started on a view with the ad's ids, then told its events. Each call is
 * logged under the tag "Moat" as "AD CALL", so a run shows what the session was told.
 */
public final class d {

    public static final String LOG_TAG = "Moat";

    private final String adName;
    private Map<String, String> adIds;
    private View view;

    d(String adName) {
        this.adName = adName;
    }

    /** Starts tracking the view for the ad ids at the given position. */
    public void a(Map<String, String> adIds, int position, View view) {
        this.adIds = adIds;
        this.view = view;
        Log.d(LOG_TAG, adName + " start " + adIds + "@" + position + " on "
                + view.getClass().getSimpleName());
    }

    /** Moves tracking to another view. */
    public void a(View view) {
        this.view = view;
        Log.d(LOG_TAG, adName + " view " + view.getClass().getSimpleName());
    }

    /** Reports an event. */
    public void a(a_2 event) {
        Log.d(LOG_TAG, adName + " event " + event);
    }
}
