// Stand-in for the YuMe SDK's video ad, as YuMeWrapper uses it. It loads after a short delay and fills,
// and a shown ad reports its progress and its end, unless a test sets standins.AdStandIns for
// "YuMe".
package com.yume.android.sdk;

import android.content.Context;

import standins.StandInVideoAd;

/**
 * One video ad: setListener, load, isReady, show, destroy and setContainer.
 */
public class YuMeAd extends StandInVideoAd {

    public YuMeAd(Context context) {
        super(context, "YuMe");
    }
}
