// Stand-in for an AppLovin ad, as the AppLovin wrappers receive and show it.
package com.applovin.sdk;

public class AppLovinAd {

    private final AppLovinAdSize size;

    public AppLovinAd(AppLovinAdSize size) {
        this.size = size;
    }

    public AppLovinAdSize getSize() {
        return size;
    }
}
