// Stand-in for the Millennial Media SDK's ad listener, as MillennialMediaWrapper uses it.
package com.millennialmedia;

import standins.StandInVideoAd;

/**
 * What an MMInterstitialAd reports, on the main looper.
 */
public interface MMInterstitialAdListener extends StandInVideoAd.Listener {
}
