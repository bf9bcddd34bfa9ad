// Stand-in for an AppLovin ad, as the AppLovin wrappers receive and show it.
package com.applovin.sdk;

import standins.AdStandIns;

public class AppLovinAd {

    private final AppLovinAdSize size;
    private final boolean video = AdStandIns.showsVideo("AppLovin");

    public AppLovinAd(AppLovinAdSize size) {
        this.size = size;
    }

    public AppLovinAdSize getSize() {
        return size;
    }

    /**
     * Whether the ad is a video: interstitials are, unless a test sets standins.AdStandIns to
     * static ads for "AppLovin".
     */
    public boolean isVideoAd() {
        return video && size == AppLovinAdSize.INTERSTITIAL;
    }
}
