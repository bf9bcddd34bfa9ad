// Stand-in for the AdColony SDK's video ad, as AdColonyWrapper uses it. It loads after a short delay and fills,
// and a shown ad reports its progress and its end, unless a test sets standins.AdStandIns for
// "AdColony".
package com.adcolony.sdk;

import android.content.Context;

import standins.StandInVideoAd;

/**
 * One video ad: setListener, load, isReady, show, destroy.
 */
public class AdColonyInterstitial extends StandInVideoAd {

    public AdColonyInterstitial(Context context) {
        super(context, "AdColony");
    }
}
