// Stand-in for the SpotX SDK's video ad, as SpotXWrapper uses it. It loads after a short delay and fills,
// and a shown ad plays in SpotXActivity, reporting its progress and its end, unless a test sets
// standins.AdStandIns for "SpotX".
package com.spotxchange.v3.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import standins.StandInVideoAd;

/**
 * One video ad: setListener, load, isReady, show, destroy.
 */
public class SpotXAd extends StandInVideoAd {

    public SpotXAd(Context context) {
        super(context, "SpotX");
    }

    @Override
    protected void playbackStarted(Context context) {
        SpotXActivity.adStarted();
        Intent intent = new Intent(context, SpotXActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void playbackStopped() {
        SpotXActivity.adStopped();
    }
}
