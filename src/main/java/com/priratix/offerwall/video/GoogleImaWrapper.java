package com.priratix.offerwall.video;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.interactivemedia.v3.api.ImaVideoAd;
import com.google.ads.interactivemedia.v3.api.ImaVideoAdListener;
import com.priratix.listeners.AdEventListener;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;

import java.lang.ref.WeakReference;

/**
 * Google IMA video ads. One request at a time, each one only when the backoff allows it; every
 * outcome goes to the AdEventListener under getName().
 * The ad plays in a player view laid over the activity's content, visible only while it plays.
 */
public class GoogleImaWrapper implements AdNetworkWrapper {
    private final WeakReference<Activity> activityRef;
    private final AdEventListener callback;
    private BackoffStrategyInterface backoffStrategy;

    private ImaVideoAd ad;
    private FrameLayout playerView;

    private boolean adAvailable = false;
    private boolean loading = false;

    public GoogleImaWrapper(Activity activity, BackoffStrategyInterface backoffStrategy, AdEventListener callback) {
        Logger.d(getName() + " - Creating GoogleImaWrapper");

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

        ad = new ImaVideoAd(activityRef.get());
        ad.setListener(listener);

        // The player view lies over the activity's content and stays hidden until an ad plays.
        ViewGroup content = (ViewGroup) activityRef.get().findViewById(android.R.id.content);
        if (content != null) {
            playerView = new FrameLayout(activityRef.get());
            playerView.setVisibility(View.GONE);
            content.addView(playerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ad.setContainer(playerView);
        }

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
            setPlayerVisible(true);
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

        if (playerView != null && playerView.getParent() != null) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
            playerView = null;
        }

        if (backoffStrategy != null) {
            backoffStrategy.destroy();
        }
    }

    /**
     * True while an ad plays in the player view.
     */
    public boolean isPlayerVisible() {
        return (playerView != null) && playerView.getVisibility() == View.VISIBLE;
    }

    private void setPlayerVisible(boolean visible) {
        if (playerView != null) {
            playerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public String getName() {
        return "GoogleImaPlayer";
    }

    private ImaVideoAdListener listener = new ImaVideoAdListener() {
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
            setPlayerVisible(false);
            callback.onAdFinished(getName());
        }

        @Override
        public void onShowFailed(String reason) {
            Logger.d(getName() + " - onShowFailed: " + reason);
            setPlayerVisible(false);
            callback.onAdFailure(getName());
        }
    };
}
