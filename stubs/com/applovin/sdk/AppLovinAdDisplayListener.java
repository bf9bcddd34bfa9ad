// Stand-in for the AppLovin SDK's AppLovinAdDisplayListener, as the AppLovin wrappers use it.
package com.applovin.sdk;

/**
 * Told of when an ad appears and when it is hidden, on the main looper.
 */
public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
