// Stand-in for the RhythmOne SDK's event listener, as RhythmOneBannerWrapper implements it. Events
// arrive on the main looper with their parameters.
package com.rhythmone.ad.sdk;

import java.util.HashMap;

public interface RhythmEventListener {
    void onEvent(RhythmEvent event, HashMap<String, String> params);
}
