// Stand-in for the AppLovin SDK's AppLovinAdLoadListener, as the AppLovin wrappers use it.
package com.applovin.sdk;

/**
 * Told of the result of an ad load, on the main looper.
 */
public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
