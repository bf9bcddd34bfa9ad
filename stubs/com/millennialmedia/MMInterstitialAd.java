// Stand-in for the Millennial Media SDK's video ad, as MillennialMediaWrapper uses it. It loads after a short delay and fills,
// and a shown ad reports its progress and its end, unless a test sets standins.AdStandIns for
// "MillennialMedia".
package com.millennialmedia;

import android.content.Context;

import standins.StandInVideoAd;

/**
 * One video ad: setListener, load, isReady, show, destroy.
 */
public class MMInterstitialAd extends StandInVideoAd {

    public MMInterstitialAd(Context context) {
        super(context, "MillennialMedia");
    }
}
