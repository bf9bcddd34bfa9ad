// Stand-in for the Tremor Video SDK's video ad, as TremorWrapper uses it. It loads after a short delay and fills,
// and a shown ad reports its progress and its end, unless a test sets standins.AdStandIns for
// "Tremor".
package com.tremorvideo.sdk;

import android.content.Context;

import standins.StandInVideoAd;

/**
 * One video ad: setListener, load, isReady, show, destroy.
 */
public class TremorVideoAd extends StandInVideoAd {

    public TremorVideoAd(Context context) {
        super(context, "Tremor");
    }
}
