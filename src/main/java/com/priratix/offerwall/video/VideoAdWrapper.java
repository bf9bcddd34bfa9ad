/*
 * Runs one SDK video ad through its cycle: initialize() starts the backoff, builds the ad and
 * makes a first load attempt; isAdAvailable() retries loading whenever nothing is loaded; show()
 * plays a loaded ad once. The adAvailable and loading flags are shared between these calls and the
 * ad...() callbacks a subclass forwards from its SDK listener, which also report every result to
 * the backoff strategy and the AdEventListener. initialize() has to come before any load can
 * happen; destroy() drops the ad, after which no new request is sent.
 */
package com.priratix.offerwall.video;

import android.app.Activity;

import com.priratix.listeners.AdEventListener;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;

import java.lang.ref.WeakReference;

/**
 * A video network whose SDK ad loads, shows and reports its outcome through a listener. One request
 * at a time, each one only when the backoff allows it; every outcome goes to the AdEventListener
 * under getName(). A subclass makes its SDK's ad, whose listener hands each event to the
 * protected ad...() methods.
 *
 * @param <A> the network's SDK ad
 */
public abstract class VideoAdWrapper<A> implements AdNetworkWrapper {
    /**
     * Weak, so the wrapper does not keep the activity alive; if it is already collected at
     * initialize(), createAd receives null.
     */
    private final WeakReference<Activity> activityRef;
    private final AdEventListener callback;
    private BackoffStrategyInterface backoffStrategy;

    private A ad;

    /**
     * True from a successful load until show() uses the ad or a later load fails.
     */
    private boolean adAvailable = false;
    /**
     * True from the moment a load is sent until the SDK reports success or failure; it keeps at
     * most one request in flight.
     */
    private boolean loading = false;

    protected VideoAdWrapper(Activity activity, BackoffStrategyInterface backoffStrategy, AdEventListener callback) {
        // getName() runs here before the subclass's fields are initialized, so every subclass must
        // return a constant from it.
        Logger.d(getName() + " - Creating " + getClass().getSimpleName());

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

    /**
     * Makes the SDK's ad for the activity, its listener set.
     */
    protected abstract A createAd(Activity activity);

    protected abstract void loadAd(A ad);

    protected abstract void showAd(A ad);

    protected abstract void destroyAd(A ad);

    /**
     * Called when a shown ad has completed or failed to show, before the AdEventListener hears of it.
     */
    protected void playbackEnded() {
    }

    public void initialize() {
        Logger.d(getName() + " - init");

        // The backoff is started before the first request so that canSendRequest has a state to
        // check.
        backoffStrategy.init();

        // Building the ad here rather than in the constructor lets subclass fields, such as the
        // listener or a container, be set first.
        ad = createAd(activityRef.get());

        // Reset so a second initialize() starts from a clean state with a fresh ad.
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
                // Set before loadAd because an SDK may report synchronously; adLoaded or
                // adLoadFailed then clears it, whereas setting it afterwards would leave it stuck
                // at true.
                loading = true;
                callback.onLoadingAd(getName());
                loadAd(ad);
            } else {
                Logger.d(getName() + " - Skip attempt to load ad");
                // A skipped attempt still reaches the listener, so callers can tell throttling
                // apart from a load in progress, which only logs.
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
            showAd(ad);
        } else {
            Logger.e(getName() + " - unable to show ad");
            // Reported as an ad failure, the same event a failed show gives, so callers handle
            // both alike.
            callback.onAdFailure(getName());
        }
    }

    @Override
    public boolean isAdAvailable() {
        Logger.d(getName() + " - isAdAvailable: " + adAvailable);

        if (!adAvailable) {
            // A poll thus doubles as a retry: after a show or a failed load, the next call sends a
            // new request, if the backoff allows, and still returns false until onLoaded arrives.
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
            destroyAd(ad);
            ad = null;
        }

        if (backoffStrategy != null) {
            backoffStrategy.destroy();
        }
    }

    /**
     * Clearing loading lets the next poll start another request once this ad is used.
     */
    protected void adLoaded() {
        Logger.d(getName() + " - onLoaded");
        adAvailable = true;
        loading = false;

        // Each outcome is fed to the backoff strategy, which decides whether later canSendRequest
        // calls pass.
        backoffStrategy.requestSucceeded();
        callback.onLoadAdFinished(getName());
    }

    protected void adLoadFailed(String reason) {
        Logger.d(getName() + " - onLoadFailed: " + reason);
        adAvailable = false;
        loading = false;

        backoffStrategy.requestFailed();
        callback.onLoadAdFailure(getName());
    }

    protected void adStarted() {
        Logger.d(getName() + " - onStarted");
        callback.onAdStarted(getName());
    }

    protected void adProgress(int percent) {
        callback.onAdProgress(getName(), percent);
    }

    protected void adCompleted() {
        Logger.d(getName() + " - onCompleted");
        // The subclass hook runs first so any player UI is already gone when the listener reacts.
        playbackEnded();
        callback.onAdFinished(getName());
    }

    protected void adShowFailed(String reason) {
        Logger.d(getName() + " - onShowFailed: " + reason);
        playbackEnded();
        callback.onAdFailure(getName());
    }
}
