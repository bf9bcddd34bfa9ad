// Stand-in for the SpotX SDK's video ad, as SpotXWrapper uses it. It loads after a short delay and fills,
// and a shown ad reports its progress and its end, unless a test sets standins.AdStandIns for
// "SpotX".
package com.spotxchange.v3.view;

import android.content.Context;

import standins.StandInVideoAd;

/**
 * One video ad: setListener, load, isReady, show, destroy.
 */
public class SpotXAd extends StandInVideoAd {

    public SpotXAd(Context context) {
        super(context, "SpotX");
    }
}
