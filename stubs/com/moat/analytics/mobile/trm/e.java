// Stand-in for the Moat analytics SDK's VAST ad description, as MoatTracker builds it.
package com.moat.analytics.mobile.trm;

/**
 * Names the ad a session tracks.
 */
public final class e {

    final String adName;

    public e(String adName) {
        this.adName = adName;
    }
}
