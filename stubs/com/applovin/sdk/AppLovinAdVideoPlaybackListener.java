// Stand-in for the AppLovin SDK's AppLovinAdVideoPlaybackListener, as the AppLovin wrappers use it.
package com.applovin.sdk;

/**
 * Told of the start and end of a video ad, on the main looper.
 */
public interface AppLovinAdVideoPlaybackListener {
    void videoPlaybackBegan(AppLovinAd ad);

    void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched);
}
