// Stand-in for the AerServ SDK's video interstitial's video ad, as AerServWrapper uses it. It loads after a short delay and fills,
// and a shown ad reports its progress and its end, unless a test sets standins.AdStandIns for
// "AerServ".
package com.aerserv.sdk;

import android.content.Context;

import standins.StandInVideoAd;

/**
 * One video ad: setListener, load, isReady, show, destroy.
 */
public class AerServInterstitial extends StandInVideoAd {

    public AerServInterstitial(Context context) {
        super(context, "AerServ");
    }
}
