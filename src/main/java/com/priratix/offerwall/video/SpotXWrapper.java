/*
 * Adapts the SpotX SDK ad to VideoAdWrapper: the base class chooses when to create, load, show and
 * destroy it, and this class forwards each call to the SDK. The listener field turns every SDK
 * event into a call on the matching protected ad...() method, where load state, backoff and
 * reporting are kept. The ad is created in initialize(), after this object's fields exist.
 */
package com.priratix.offerwall.video;

import android.app.Activity;

import com.spotxchange.v3.view.SpotXAd;
import com.spotxchange.v3.view.SpotXAdListener;
import com.priratix.listeners.AdEventListener;
import com.priratix.throttling.BackoffStrategyInterface;

/**
 * SpotX video ads. One request at a time, each one only when the backoff allows it; every
 * outcome goes to the AdEventListener under getName().
 */
public class SpotXWrapper extends VideoAdWrapper<SpotXAd> {

    public SpotXWrapper(Activity activity, BackoffStrategyInterface backoffStrategy, AdEventListener callback) {
        super(activity, backoffStrategy, callback);
    }

    @Override
    protected SpotXAd createAd(Activity activity) {
        SpotXAd ad = new SpotXAd(activity);
        // Registered before loading starts, since the base class clears its loading flag only when
        // a load outcome comes back here.
        ad.setListener(listener);
        return ad;
    }

    @Override
    protected void loadAd(SpotXAd ad) {
        ad.load();
    }

    @Override
    protected void showAd(SpotXAd ad) {
        ad.show();
    }

    @Override
    protected void destroyAd(SpotXAd ad) {
        ad.destroy();
    }

    @Override
    public String getName() {
        // The base constructor calls this before this class's fields exist, so it must stay a
        // constant.
        return "SpotX";
    }

    private SpotXAdListener listener = new SpotXAdListener() {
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
