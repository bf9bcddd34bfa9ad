/*
 * Adapts the InMobi SDK interstitial to VideoAdWrapper, which owns the load and show cycle, the
 * backoff checks and the AdEventListener reporting. This class forwards create, load, show and
 * destroy to the SDK, and the listener field hands each SDK event back to the matching protected
 * ad...() method. The ad is only built from initialize(), so the listener field is set by then.
 */
package com.priratix.offerwall.video;

import android.app.Activity;

import com.inmobi.rendering.InMobiInterstitial;
import com.inmobi.rendering.InMobiInterstitialListener;
import com.priratix.listeners.AdEventListener;
import com.priratix.throttling.BackoffStrategyInterface;

/**
 * InMobi video ads. One request at a time, each one only when the backoff allows it; every
 * outcome goes to the AdEventListener under getName().
 */
public class InMobiWrapper extends VideoAdWrapper<InMobiInterstitial> {

    public InMobiWrapper(Activity activity, BackoffStrategyInterface backoffStrategy, AdEventListener callback) {
        super(activity, backoffStrategy, callback);
    }

    @Override
    protected InMobiInterstitial createAd(Activity activity) {
        InMobiInterstitial ad = new InMobiInterstitial(activity);
        // Set before the base class calls loadAd, so a load result cannot arrive with no listener
        // to receive it.
        ad.setListener(listener);
        return ad;
    }

    @Override
    protected void loadAd(InMobiInterstitial ad) {
        ad.load();
    }

    @Override
    protected void showAd(InMobiInterstitial ad) {
        ad.show();
    }

    @Override
    protected void destroyAd(InMobiInterstitial ad) {
        ad.destroy();
    }

    @Override
    public String getName() {
        // Reached from the base constructor before this subclass's fields are initialized, so it
        // returns a constant.
        return "InMobi";
    }

    private InMobiInterstitialListener listener = new InMobiInterstitialListener() {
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
