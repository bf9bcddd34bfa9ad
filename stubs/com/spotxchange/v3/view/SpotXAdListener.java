// Stand-in for the SpotX SDK's ad listener, as SpotXWrapper uses it.
package com.spotxchange.v3.view;

import standins.StandInVideoAd;

/**
 * What a SpotXAd reports, on the main looper.
 */
public interface SpotXAdListener extends StandInVideoAd.Listener {
}
