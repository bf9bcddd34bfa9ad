// Stand-in for the InMobi SDK's ad listener, as InMobiWrapper uses it.
package com.inmobi.rendering;

import standins.StandInVideoAd;

/**
 * What an InMobiInterstitial reports, on the main looper.
 */
public interface InMobiInterstitialListener extends StandInVideoAd.Listener {
}
