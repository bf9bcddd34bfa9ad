/*
 * Adapts the AdColony SDK interstitial to VideoAdWrapper, which decides when the ad is created,
 * loaded, shown and destroyed; this class only forwards those steps to the SDK. The SDK reports
 * back through the listener field, and each callback hands one event to the matching protected
 * ad...() method, so load state, backoff and AdEventListener calls all stay in the base class. The
 * ad is made only from initialize(), after this object's own fields exist.
 */
package com.priratix.offerwall.video;

import android.app.Activity;

import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.priratix.listeners.AdEventListener;
import com.priratix.throttling.BackoffStrategyInterface;

/**
 * AdColony video ads. One request at a time, each one only when the backoff allows it; every
 * outcome goes to the AdEventListener under getName().
 */
public class AdColonyWrapper extends VideoAdWrapper<AdColonyInterstitial> {

    public AdColonyWrapper(Activity activity, BackoffStrategyInterface backoffStrategy, AdEventListener callback) {
        super(activity, backoffStrategy, callback);
    }

    @Override
    protected AdColonyInterstitial createAd(Activity activity) {
        AdColonyInterstitial ad = new AdColonyInterstitial(activity);
        // The listener goes on before the base class calls loadAd, so the first load outcome
        // already reaches adLoaded or adLoadFailed.
        ad.setListener(listener);
        return ad;
    }

    @Override
    protected void loadAd(AdColonyInterstitial ad) {
        ad.load();
    }

    @Override
    protected void showAd(AdColonyInterstitial ad) {
        ad.show();
    }

    @Override
    protected void destroyAd(AdColonyInterstitial ad) {
        ad.destroy();
    }

    @Override
    public String getName() {
        // The base constructor calls this before this class's fields are set, so it has to stay a
        // constant.
        return "AdColony3";
    }

    private AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {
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
