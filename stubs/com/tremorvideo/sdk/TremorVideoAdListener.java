// Stand-in for the Tremor Video SDK's ad listener, as TremorWrapper uses it.
package com.tremorvideo.sdk;

import standins.StandInVideoAd;

/**
 * What a TremorVideoAd reports, on the main looper.
 */
public interface TremorVideoAdListener extends StandInVideoAd.Listener {
}
