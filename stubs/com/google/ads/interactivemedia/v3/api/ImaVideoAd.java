// Stand-in for the Google IMA SDK's video ad, as GoogleImaWrapper uses it. It loads after a short delay and fills,
// and a shown ad reports its progress and its end, unless a test sets standins.AdStandIns for
// "GoogleIma".
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

import standins.StandInVideoAd;

/**
 * One video ad: setListener, load, isReady, show, destroy and setContainer.
 */
public class ImaVideoAd extends StandInVideoAd {

    public ImaVideoAd(Context context) {
        super(context, "GoogleIma");
    }
}
