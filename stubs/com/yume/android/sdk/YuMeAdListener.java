// Stand-in for the YuMe SDK's ad listener, as YuMeWrapper uses it.
package com.yume.android.sdk;

import standins.StandInVideoAd;

/**
 * What a YuMeAd reports, on the main looper.
 */
public interface YuMeAdListener extends StandInVideoAd.Listener {
}
