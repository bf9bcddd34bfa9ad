/*
 * Wraps an interstitial from the Amazon mobile ads library behind AdNetworkWrapper, using a
 * backoff strategy to limit loads and an AdEventListener to report progress. The constructor calls
 * static methods on x with two false flags and a key string resource. initialize() must run next,
 * because it builds interstitialAd, attaches adListener and makes the first load. adListener's
 * callbacks set adAvailable and loading and notify both the backoff strategy and the listener, and
 * isAdAvailable() starts a load again whenever no ad is held.
 */
package com.priratix.offerwall.interstitial;

import android.app.Activity;

import com.amazon.device.ads.ag;
import com.amazon.device.ads.cl;
import com.amazon.device.ads.e;
import com.amazon.device.ads.m;
import com.amazon.device.ads.q;
import com.amazon.device.ads.w;
import com.amazon.device.ads.x;
import com.priratix.R;
import com.priratix.listeners.AdEventListener;
import com.priratix.offerwall.video.AdNetworkWrapper;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;

import java.lang.ref.WeakReference;

public class AmazonInterstitialWrapper implements AdNetworkWrapper {
    /**
     * Created in initialize() and reused by every load that requestAd() sends.
     */
    ag adRequest;
    private final WeakReference<Activity> activityRef;

    private cl interstitialAd;

    private BackoffStrategyInterface backoffStrategy;
    private final AdEventListener callback;

    private boolean adAvailable = false;

    private boolean loading = false;

    public AmazonInterstitialWrapper(Activity activity, BackoffStrategyInterface backoffStrategy, AdEventListener callback) {
        Logger.d(getName() + " - Creating AmazonInterstitialWrapper");

        activityRef = new WeakReference<>(activity);

        this.backoffStrategy = backoffStrategy;
        this.callback = callback;

        x.b(false);
        x.a(false);

        // Only an IllegalArgumentException from x.a is caught; it is logged and construction
        // carries on.
        try {
            x.a(activity.getString(R.string.amazon_mobile_ads_key));
        } catch(IllegalArgumentException iae) {
            Logger.e(getName() + " - IllegalArgumentException thrown: " + iae.toString());
        }
    }

    public void initialize() {
        Logger.d(getName() + " - init");

        backoffStrategy.init();

        interstitialAd = new cl(activityRef.get());
        interstitialAd.a(adListener);
        adRequest = new ag().a(true);

        // Both flags are reset so that a re-initialize goes ahead even if an earlier load left
        // loading set.
        adAvailable = false;
        loading = false;

        requestAd();
    }

    /**
     * A request blocked by backoff is reported through onLoadSkipped. A request already in
     * flight is only logged.
     */
    private void requestAd() {
        if(!loading) {
            if(backoffStrategy.canSendRequest()) {
                Logger.d(getName() + " - Load Ad");
                loading = true;
                callback.onLoadingAd(getName());
                interstitialAd.a(adRequest);
            } else {
                Logger.d(getName() + " - Skip attempt to load ad");
                callback.onLoadSkipped(getName());
            }
        } else {
            Logger.d(getName() + " - Already Loading Ad");
        }
    }

    /**
     * interstitialAd.f() must return true first, and then the result of h() picks onAdStarted or
     * onAdFailure. Both failure paths clear adAvailable so the next isAdAvailable() requests a new
     * ad. On success adAvailable stays true until the c callback clears it.
     */
    @Override
    public void show() {
        if(interstitialAd != null && interstitialAd.f()) {
            Logger.d(getName() + " - Show Ad");

            if (interstitialAd.h()) {
                callback.onAdStarted(getName());
            } else {
                adAvailable = false;
                callback.onAdFailure(getName());
            }
        } else {
            Logger.d(getName() + " - Unable to Show Ad");
            adAvailable = false;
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

    /**
     * After this, show() finds a null ad and reports onAdFailure until initialize() runs again.
     */
    @Override
    public void destroy() {
        if(interstitialAd != null) {
            interstitialAd = null;
        }

        if(backoffStrategy != null) {
            backoffStrategy.destroy();
        }
    }

    @Override
    public String getName() {
        return "Amazon";
    }

    /**
     * Of the five overrides, the (e, w) overload ends a load with success and the (e, m) overload
     * ends it with failure, and both clear loading so requestAd() can run again. c marks the ad as
     * used and reports onAdFinished, while a and b with one argument only log.
     */
    private q adListener = new q() {
        @Override
        public void a(e adView, w adProperties) {
            Logger.d(getName() + " - onAdLoaded");
            adAvailable = true;
            loading = false;

            backoffStrategy.requestSucceeded();
            callback.onLoadAdFinished(getName());
        }

        @Override
        public void a(e adView, m adError) {
            Logger.d(getName() + " - onAdFailedToLoad: " + adError.b());
            adAvailable = false;
            loading = false;

            backoffStrategy.requestFailed();
            callback.onLoadAdFailure(getName());
        }

        @Override
        public void a(e adView) {
            Logger.d(getName() + " - onAdExpanded");
        }

        @Override
        public void b(e adView) {
            Logger.d(getName() + " - onAdCollapsed");
        }

        @Override
        public void c(e adView) {
            Logger.d(getName() + " - onAdDismissed");
            adAvailable = false;
            callback.onAdFinished(getName());
        }
    };
}
