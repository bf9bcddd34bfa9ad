// Stand-in for the AppLovin SDK's interstitial dialog, as AppLovinInterstitialWrapper uses it: a
// shown ad plays (as a video unless it is static) and reports its start and end, or fails when a
// test sets standins.AdStandIns for "AppLovin".
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import standins.AdStandIns;

/**
 * A class with a package-private constructor here, while in the AppLovin SDK
 * AppLovinInterstitialAdDialog is an interface.
 */
public class AppLovinInterstitialAdDialog {

    private final AppLovinSdk sdk;
    private final Context context;
    private final Object token = new Object();
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;
    /**
     * This stub stores the listener but never calls it, so a shown interstitial here never reports
     * a click, unlike the AppLovin SDK, which calls adClicked on a tap.
     */
    private AppLovinAdClickListener clickListener;
    private AppLovinAdVideoPlaybackListener videoListener;

    AppLovinInterstitialAdDialog(AppLovinSdk sdk, Context context) {
        this.sdk = sdk;
        this.context = context;
    }

    public void setAdLoadListener(AppLovinAdLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener displayListener) {
        this.displayListener = displayListener;
    }

    public void setAdClickListener(AppLovinAdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener videoListener) {
        this.videoListener = videoListener;
    }

    public void showAndRender(final AppLovinAd ad) {
        AdStandIns.play("AppLovin", token, new AdStandIns.Playback() {
            private int percentViewed;

            @Override
            public void started() {
                if (displayListener != null) {
                    displayListener.adDisplayed(ad);
                }
                if (videoListener != null && ad.isVideoAd()) {
                    videoListener.videoPlaybackBegan(ad);
                }
            }

            @Override
            public void progress(int percent) {
                percentViewed = percent;
            }

            @Override
            public void ended() {
                finish(ad, percentViewed);
            }

            @Override
            public void failed(String reason) {
                finish(ad, percentViewed);
            }
        });
    }

    private void finish(AppLovinAd ad, int percentViewed) {
        if (videoListener != null && ad.isVideoAd()) {
            videoListener.videoPlaybackEnded(ad, percentViewed, percentViewed >= 100);
        }
        if (displayListener != null) {
            displayListener.adHidden(ad);
        }
    }
}
