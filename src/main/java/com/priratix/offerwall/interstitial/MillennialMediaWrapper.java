package com.priratix.offerwall.interstitial;

import android.app.Activity;

import com.millennialmedia.MMInterstitialAd;
import com.millennialmedia.MMInterstitialAdListener;
import com.priratix.listeners.AdEventListener;
import com.priratix.offerwall.video.AdNetworkWrapper;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;

import java.lang.ref.WeakReference;

/**
 * Millennial Media video ads. One request at a time, each one only when the backoff allows it; every
 * outcome goes to the AdEventListener under getName().
 */
public class MillennialMediaWrapper implements AdNetworkWrapper {
    private final WeakReference<Activity> activityRef;
    private final AdEventListener callback;
    private BackoffStrategyInterface backoffStrategy;

    private MMInterstitialAd ad;

    private boolean adAvailable = false;
    private boolean loading = false;

    public MillennialMediaWrapper(Activity activity, BackoffStrategyInterface backoffStrategy, AdEventListener callback) {
        Logger.d(getName() + " - Creating MillennialMediaWrapper");

        this.activityRef = new WeakReference<>(activity);
        this.backoffStrategy = backoffStrategy;
        this.callback = callback;

        if (this.backoffStrategy == null) {
            throw new IllegalArgumentException("BackoffStrategyInterface must not be null");
        }

        if (this.callback == null) {
            throw new IllegalArgumentException("AdEventListener must not be null");
        }
    }

    public void initialize() {
        Logger.d(getName() + " - init");

        backoffStrategy.init();

        ad = new MMInterstitialAd(activityRef.get());
        ad.setListener(listener);

        adAvailable = false;
        loading = false;

        requestAd();
    }

    private void requestAd() {
        // Nothing to request with before initialize() or after destroy().
        if (ad == null) {
            return;
        }

        if (!loading) {
            if (backoffStrategy.canSendRequest()) {
                Logger.d(getName() + " - Load Ad");
                loading = true;
                callback.onLoadingAd(getName());
                ad.load();
            } else {
                Logger.d(getName() + " - Skip attempt to load ad");
                callback.onLoadSkipped(getName());
            }
        } else {
            Logger.d(getName() + " - Already Loading Ad");
        }
    }

    @Override
    public void show() {
        Logger.d(getName() + " - show");

        if (ad != null && adAvailable) {
            // The shown ad is used up, so the next isAdAvailable starts a new load.
            adAvailable = false;
            ad.show();
        } else {
            Logger.e(getName() + " - unable to show ad");
            callback.onAdFailure(getName());
        }
    }

    @Override
    public boolean isAdAvailable() {
        Logger.d(getName() + " - isAdAvailable: " + adAvailable);

        if (!adAvailable) {
            requestAd();
        }

        return adAvailable;
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {
        Logger.d(getName() + " - destroy");

        if (ad != null) {
            ad.destroy();
            ad = null;
        }

        if (backoffStrategy != null) {
            backoffStrategy.destroy();
        }
    }

    @Override
    public String getName() {
        return "MillennialMedia";
    }

    private MMInterstitialAdListener listener = new MMInterstitialAdListener() {
        @Override
        public void onLoaded() {
            Logger.d(getName() + " - onLoaded");
            adAvailable = true;
            loading = false;

            backoffStrategy.requestSucceeded();
            callback.onLoadAdFinished(getName());
        }

        @Override
        public void onLoadFailed(String reason) {
            Logger.d(getName() + " - onLoadFailed: " + reason);
            adAvailable = false;
            loading = false;

            backoffStrategy.requestFailed();
            callback.onLoadAdFailure(getName());
        }

        @Override
        public void onStarted() {
            Logger.d(getName() + " - onStarted");
            callback.onAdStarted(getName());
        }

        @Override
        public void onProgress(int percent) {
            callback.onAdProgress(getName(), percent);
        }

        @Override
        public void onCompleted() {
            Logger.d(getName() + " - onCompleted");
            callback.onAdFinished(getName());
        }

        @Override
        public void onShowFailed(String reason) {
            Logger.d(getName() + " - onShowFailed: " + reason);
            callback.onAdFailure(getName());
        }
    };
}
