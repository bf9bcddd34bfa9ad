// Stand-in for the SpotX SDK's own ad activity, in which the SDK plays a shown ad full screen.
// SpotXAd opens it for the ad and finishes it when the ad ends, fails or is destroyed.
package com.spotxchange.v3.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

/**
 * The playing ad, as a plain black screen. One ad plays at a time.
 */
public class SpotXActivity extends Activity {

    private static SpotXActivity open;
    private static boolean adPlaying;

    static void adStarted() {
        adPlaying = true;
    }

    static void adStopped() {
        adPlaying = false;
        if (open != null) {
            open.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View adView = new View(this);
        adView.setBackgroundColor(Color.BLACK);
        setContentView(adView);
        if (!adPlaying) {
            // The ad ended before its activity came up.
            finish();
            return;
        }
        open = this;
    }

    @Override
    protected void onDestroy() {
        if (open == this) {
            open = null;
        }
        super.onDestroy();
    }
}
