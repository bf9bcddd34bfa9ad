// Stand-in for the AppLovin SDK's AppLovinAdClickListener, as the AppLovin wrappers use it.
package com.applovin.sdk;

/**
 * Told of a click on an ad, on the main looper.
 */
public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
