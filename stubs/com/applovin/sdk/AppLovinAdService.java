// Stand-in for the AppLovin SDK's ad service, as AppLovinInterstitialWrapper loads through it. A
// load fills after a short delay unless a test sets standins.AdStandIns for "AppLovin".
package com.applovin.sdk;

import standins.AdStandIns;

public class AppLovinAdService {

    /**
     * Error code reported when no ad fills the request.
     */
    public static final int NO_FILL = 204;

    private final Object token = new Object();

    public void loadNextAd(final AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        AdStandIns.load("AppLovin", token, new Runnable() {
            @Override
            public void run() {
                listener.adReceived(new AppLovinAd(size));
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.failedToReceiveAd(NO_FILL);
            }
        });
    }
}
