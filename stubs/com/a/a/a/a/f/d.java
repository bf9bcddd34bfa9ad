// Stand-in for the IAS (Integral Ad Science) SDK's native video session, as IasTracker calls it.
package com.a.a.a.a.f;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.a.a.a.a.h.a_2;

/**
 * A native video session: takes one JS tag, tracks a view and hands out its metrics object.
 * Each call is logged under the tag "IAS", so a run shows what the session was told.
 */
public final class d {

    public static final String LOG_TAG = "IAS";

    private final String name;
    private String jsTag;
    private View view;
    private a_2 metrics;
    private boolean ended;

    d(String partnerId, int number) {
        this.name = "session " + number + " (" + partnerId + ")";
    }

    /** Sets the session's JS tag. */
    public void a(String jsTag) {
        this.jsTag = jsTag;
        Log.d(LOG_TAG, name + " tag " + jsTag);
    }

    /** The metrics object events are reported to; one per session. */
    public a_2 c() {
        if (metrics == null) {
            metrics = new a_2(name + " [" + jsTag + "]");
        }
        return metrics;
    }

    /** Tracks the view in the activity. */
    public void a(View view, Activity activity) {
        this.view = view;
        Log.d(LOG_TAG, name + " track " + view.getClass().getSimpleName());
    }

    /** Moves tracking to another view. */
    public void a(View view) {
        this.view = view;
        Log.d(LOG_TAG, name + " update " + view.getClass().getSimpleName());
    }

    /** Ends the session. */
    public void b() {
        ended = true;
        view = null;
        Log.d(LOG_TAG, name + " end");
    }
}
