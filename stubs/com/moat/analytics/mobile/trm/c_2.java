// Stand-in for the Moat analytics SDK's factory and tracker, as MoatTracker calls them.
package com.moat.analytics.mobile.trm;

import android.app.Activity;

/**
 * The Moat tracker of an activity; it makes one session (d) per ad.
 */
public final class c_2 {

    private final Activity activity;

    private c_2(Activity activity) {
        this.activity = activity;
    }

    public static c_2 a_(Activity activity) {
        return new c_2(activity);
    }

    public d a(e ad) {
        return new d(ad.adName);
    }
}
