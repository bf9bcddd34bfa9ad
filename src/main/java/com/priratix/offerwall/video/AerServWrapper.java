/*
 * Adapts the AerServ SDK interstitial to VideoAdWrapper: the base class runs the load, show and
 * destroy cycle and this class forwards each step to the SDK. Outcomes return through the listener
 * field, whose callbacks each pass one event to a protected ad...() method, so throttling and
 * AdEventListener reporting stay in the base class. isSupported lets a caller check the device's
 * API level before building the wrapper at all.
 */
package com.priratix.offerwall.video;

import android.app.Activity;
import android.os.Build;

import com.aerserv.sdk.AerServInterstitial;
import com.aerserv.sdk.AerServInterstitialListener;
import com.priratix.listeners.AdEventListener;
import com.priratix.throttling.BackoffStrategyInterface;

/**
 * AerServ video ads. One request at a time, each one only when the backoff allows it; every
 * outcome goes to the AdEventListener under getName().
 */
public class AerServWrapper extends VideoAdWrapper<AerServInterstitial> {

    public AerServWrapper(Activity activity, BackoffStrategyInterface backoffStrategy, AdEventListener callback) {
        super(activity, backoffStrategy, callback);
    }

    /**
     * The AerServ video player needs Android 4.1 (API 16) or later.
     */
    public static boolean isSupported() {
        // Reads the API level of the running device, so the answer is fixed for the life of the
        // process.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    @Override
    protected AerServInterstitial createAd(Activity activity) {
        AerServInterstitial ad = new AerServInterstitial(activity);
        // Attached before any load, because the base class learns of load success or failure only
        // through these callbacks.
        ad.setListener(listener);
        return ad;
    }

    @Override
    protected void loadAd(AerServInterstitial ad) {
        ad.load();
    }

    @Override
    protected void showAd(AerServInterstitial ad) {
        ad.show();
    }

    @Override
    protected void destroyAd(AerServInterstitial ad) {
        ad.destroy();
    }

    @Override
    public String getName() {
        // Also called from the base constructor before this class's fields are initialized, so it
        // must not depend on them.
        return "AerServ";
    }

    /**
     * Field initializers run after the base constructor returns; that is safe here because
     * createAd is only reached through initialize(), by which time this listener exists.
     */
    private AerServInterstitialListener listener = new AerServInterstitialListener() {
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
