/*
 * Adapts the Tremor Video SDK ad to VideoAdWrapper, which runs the create, load, show and destroy
 * cycle and keeps the backoff and AdEventListener reporting. Each SDK call is forwarded as is, and
 * the listener field passes every SDK event to the matching protected ad...() method. createAd
 * runs only from initialize(), so the listener exists when the ad is made.
 */
package com.priratix.offerwall.video;

import android.app.Activity;

import com.tremorvideo.sdk.TremorVideoAd;
import com.tremorvideo.sdk.TremorVideoAdListener;
import com.priratix.listeners.AdEventListener;
import com.priratix.throttling.BackoffStrategyInterface;

/**
 * Tremor Video video ads. One request at a time, each one only when the backoff allows it; every
 * outcome goes to the AdEventListener under getName().
 */
public class TremorWrapper extends VideoAdWrapper<TremorVideoAd> {

    public TremorWrapper(Activity activity, BackoffStrategyInterface backoffStrategy, AdEventListener callback) {
        super(activity, backoffStrategy, callback);
    }

    @Override
    protected TremorVideoAd createAd(Activity activity) {
        TremorVideoAd ad = new TremorVideoAd(activity);
        // Attached before the first load, because load success or failure reaches the base class
        // only through these callbacks.
        ad.setListener(listener);
        return ad;
    }

    @Override
    protected void loadAd(TremorVideoAd ad) {
        ad.load();
    }

    @Override
    protected void showAd(TremorVideoAd ad) {
        ad.show();
    }

    @Override
    protected void destroyAd(TremorVideoAd ad) {
        ad.destroy();
    }

    @Override
    public String getName() {
        // Also called from the base constructor before this subclass's fields are initialized, so
        // it cannot read them.
        return "Tremor";
    }

    private TremorVideoAdListener listener = new TremorVideoAdListener() {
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
