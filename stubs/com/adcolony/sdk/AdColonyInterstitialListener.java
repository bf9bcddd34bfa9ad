// Stand-in for the AdColony SDK's ad listener, as AdColonyWrapper uses it.
package com.adcolony.sdk;

import standins.StandInVideoAd;

/**
 * What an AdColonyInterstitial reports, on the main looper.
 */
public interface AdColonyInterstitialListener extends StandInVideoAd.Listener {
}
