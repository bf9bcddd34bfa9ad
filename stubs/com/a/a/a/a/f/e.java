// Stand-in for the IAS (Integral Ad Science) SDK's web view session, as IasTracker calls it.
package com.a.a.a.a.f;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

/**
 * A web view session: tracks the web view that plays the ad. Each call is logged under the tag
 * "IAS".
 */
public final class e {

    private final String name;
    private View view;

    e(String partnerId, int number) {
        this.name = "web session " + number + " (" + partnerId + ")";
    }

    /** Tracks the web view in the activity. */
    public void a(WebView webView, Activity activity) {
        this.view = webView;
        Log.d(d.LOG_TAG, name + " track " + webView.getClass().getSimpleName());
    }

    /** Moves tracking to another view. */
    public void a(View view) {
        this.view = view;
        Log.d(d.LOG_TAG, name + " update " + view.getClass().getSimpleName());
    }
}
