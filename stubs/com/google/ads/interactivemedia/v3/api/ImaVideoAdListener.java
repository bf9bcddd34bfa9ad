// Stand-in for the Google IMA SDK's ad listener, as GoogleImaWrapper uses it.
package com.google.ads.interactivemedia.v3.api;

import standins.StandInVideoAd;

/**
 * What an ImaVideoAd reports, on the main looper.
 */
public interface ImaVideoAdListener extends StandInVideoAd.Listener {
}
