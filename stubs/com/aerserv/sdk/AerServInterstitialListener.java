// Stand-in for the AerServ SDK's video interstitial's ad listener, as AerServWrapper uses it.
package com.aerserv.sdk;

import standins.StandInVideoAd;

/**
 * What an AerServInterstitial reports, on the main looper.
 */
public interface AerServInterstitialListener extends StandInVideoAd.Listener {
}
