/*
 * Adapts the Millennial Media SDK's MMInterstitialAd to VideoAdWrapper's hooks. The base class
 * decides when to create, load, show and destroy an ad, and each hook here only forwards to the
 * SDK object. The listener turns the SDK's callbacks into the matching base-class methods such as
 * adLoaded and adStarted, passing failure reasons and progress along unchanged.
 */
package com.priratix.offerwall.interstitial;

import android.app.Activity;

import com.millennialmedia.MMInterstitialAd;
import com.millennialmedia.MMInterstitialAdListener;
import com.priratix.listeners.AdEventListener;
import com.priratix.offerwall.video.VideoAdWrapper;
import com.priratix.throttling.BackoffStrategyInterface;

/**
 * Millennial Media video ads. One request at a time, each one only when the backoff allows it; every
 * outcome goes to the AdEventListener under getName().
 */
public class MillennialMediaWrapper extends VideoAdWrapper<MMInterstitialAd> {

    public MillennialMediaWrapper(Activity activity, BackoffStrategyInterface backoffStrategy, AdEventListener callback) {
        super(activity, backoffStrategy, callback);
    }

    @Override
    protected MMInterstitialAd createAd(Activity activity) {
        MMInterstitialAd ad = new MMInterstitialAd(activity);
        // Without the listener, no load or playback outcome would reach the base class.
        ad.setListener(listener);
        return ad;
    }

    @Override
    protected void loadAd(MMInterstitialAd ad) {
        ad.load();
    }

    @Override
    protected void showAd(MMInterstitialAd ad) {
        ad.show();
    }

    @Override
    protected void destroyAd(MMInterstitialAd ad) {
        ad.destroy();
    }

    @Override
    public String getName() {
        // This is the provider name every event carries, so it must match the config's key for
        // this network.
        return "MillennialMedia";
    }

    private MMInterstitialAdListener listener = new MMInterstitialAdListener() {
        @Override
        public void onLoaded() {
            adLoaded();
        }

        @Override
        public void onLoadFailed(String reason) {
            adLoadFailed(reason);
        }

        @Override
        public void onStarted() {
            adStarted();
        }

        @Override
        public void onProgress(int percent) {
            adProgress(percent);
        }

        @Override
        public void onCompleted() {
            adCompleted();
        }

        @Override
        public void onShowFailed(String reason) {
            adShowFailed(reason);
        }
    };
}
