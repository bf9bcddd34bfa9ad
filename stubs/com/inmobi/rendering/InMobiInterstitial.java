// Stand-in for the InMobi SDK's video ad, as InMobiWrapper uses it. It loads after a short delay and fills,
// and a shown ad reports its progress and its end, unless a test sets standins.AdStandIns for
// "InMobi".
package com.inmobi.rendering;

import android.content.Context;

import standins.StandInVideoAd;

/**
 * One video ad: setListener, load, isReady, show, destroy.
 */
public class InMobiInterstitial extends StandInVideoAd {

    public InMobiInterstitial(Context context) {
        super(context, "InMobi");
    }
}
