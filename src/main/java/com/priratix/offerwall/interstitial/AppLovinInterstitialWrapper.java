/*
 * Wraps an AppLovin interstitial behind AdNetworkWrapper. The constructor initialises the SDK with
 * the application context and turns test ads off, and initialize() creates the ad dialog, attaches
 * four listeners and makes the first load. Loads go through the SDK ad service with loadListener,
 * which stores the received ad in pendingAd, and show() renders that stored ad in the dialog. The
 * end of a displayed ad is reported once: from adHidden for a non-video ad, or from
 * videoPlaybackEnded for a video ad.
 */
package com.priratix.offerwall.interstitial;

import android.app.Activity;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.priratix.listeners.AdEventListener;
import com.priratix.offerwall.video.AdNetworkWrapper;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;

import java.lang.ref.WeakReference;

public class AppLovinInterstitialWrapper implements AdNetworkWrapper {
    private final WeakReference<Activity> activityRef;
    private final AdEventListener callback;
    private BackoffStrategyInterface backoffStrategy;

    private AppLovinInterstitialAdDialog adDialog;
    /**
     * Set by adReceived and cleared by adDisplayed. show() works only while it is non-null, so a
     * second show() after a display reports onAdFailure.
     */
    private volatile AppLovinAd pendingAd;

    /**
     * Volatile because the SDK listener callbacks write these flags, while isAdAvailable() reads
     * them.
     */
    private volatile boolean adAvailable = false;
    private volatile boolean loading = false;

    public AppLovinInterstitialWrapper(Activity activity, BackoffStrategyInterface backoffStrategy, AdEventListener callback) {
        Logger.d(getName() + " - Creating AppLovinInterstitialWrapper");

        this.activityRef = new WeakReference<>(activity);
        this.backoffStrategy = backoffStrategy;
        this.callback = callback;

        // Only exceptions from initializeSdk are caught; the settings call below runs whether or
        // not it succeeded.
        try {
            AppLovinSdk.initializeSdk(activity.getApplicationContext());
        } catch(Exception e) {
            Logger.e(getName() + " - failed to initialize sdk");
        }

        AppLovinSdk.getInstance(activity.getApplicationContext()).getSettings().setTestAdsEnabled(false);
    }

    /**
     * activityRef must still hold a live activity here, since get() is dereferenced without a null
     * check.
     */
    public void initialize() {
        Logger.d(getName() + " - init");

        backoffStrategy.init();

        adDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(activityRef.get().getApplicationContext()), activityRef.get());
        // loadListener is set on the dialog and is also passed to loadNextAd in requestAd(), so
        // explicit loads report to the same handler.
        adDialog.setAdLoadListener(loadListener);
        adDialog.setAdDisplayListener(displayListener);
        adDialog.setAdClickListener(clickListener);
        adDialog.setAdVideoPlaybackListener(videoListener);

        adAvailable = false;
        loading = false;

        requestAd();
    }

    /**
     * Skips the request while one is pending, asks the backoff strategy, and reports onLoadSkipped
     * when blocked. activityRef must still hold the activity here, because get() is used without a
     * null check.
     */
    private void requestAd() {
        if(!loading) {
            if(backoffStrategy.canSendRequest()) {
                Logger.d(getName() + " - Load Ad");
                loading = true;
                callback.onLoadingAd(getName());
                AppLovinSdk.getInstance(activityRef.get().getApplicationContext()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, loadListener);
            } else {
                Logger.d(getName() + " - Skip attempt to load ad");
                callback.onLoadSkipped(getName());
            }
        } else {
            Logger.d(getName() + " - Already Loading Ad");
        }
    }

    /**
     * adAvailable is not cleared here but in adDisplayed, so isAdAvailable() keeps returning true
     * until that event arrives.
     */
    @Override
    public void show() {
        Logger.d(getName() + " - showAd");

        if(pendingAd != null) {
            adDialog.showAndRender(pendingAd);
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

    /**
     * Only the backoff strategy is released here.
     */
    @Override
    public void destroy() {
        Logger.d(getName() + " - destroy");

        if(backoffStrategy != null) {
            backoffStrategy.destroy();
        }
    }

    @Override
    public String getName() {
        return "AppLovin";
    }

    /**
     * Shares its name with Activity.runOnUiThread but is a separate method; when activityRef is
     * empty, the runnable is never run.
     */
    private void runOnUiThread(Runnable runnable) {
        Activity activity = activityRef.get();
        if(activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * SDK listeners may run off the main thread. The flags are set at once, and backoff and
     * callback work is posted to the UI thread, or dropped once the activity is gone.
     */
    private AppLovinAdLoadListener loadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd ad) {
            Logger.d(getName() + " - adReceived");

            // pendingAd is written before adAvailable, and both are volatile, so a thread that
            // sees adAvailable as true also sees the stored ad.
            pendingAd = ad;
            adAvailable = true;
            loading = false;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backoffStrategy.requestSucceeded();
                    callback.onLoadAdFinished(getName());
                }
            });
        }

        @Override
        public void failedToReceiveAd(final int errorCode) {
            Logger.d(getName() + " - failedToReceiveAd: " + errorCode);

            adAvailable = false;
            loading = false;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backoffStrategy.requestFailed();
                    callback.onLoadAdFailure(getName());
                }
            });
        }
    };

    private AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd ad) {
            Logger.d(getName() + " - adDisplayed");
            // Clearing both fields here uses up the ad: show() now fails, and isAdAvailable()
            // starts the next load until another adReceived arrives.
            adAvailable = false;
            pendingAd = null;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onAdStarted(getName());
                }
            });
        }

        @Override
        public void adHidden(AppLovinAd ad) {
            Logger.d(getName() + " - adHidden");

            // A video ad's end is reported by videoPlaybackEnded; any other ad ends when closed.
            if(!ad.isVideoAd()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAdFinished(getName());
                    }
                });
            }
        }
    };

    /**
     * Clicks are only logged and are not passed to the callback.
     */
    private AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd ad) {
            Logger.d(getName() + " - adClicked");
        }
    };

    private AppLovinAdVideoPlaybackListener videoListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackBegan(AppLovinAd ad) {
            Logger.d(getName() + " - videoPlaybackBegan");
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
            Logger.d(getName() + " - videoPlaybackEnded");

            // Only fullyWatched decides the outcome: a video closed halfway reports onAdFailure
            // instead of onAdFinished, and percentViewed is ignored.
            if(fullyWatched) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAdFinished(getName());
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAdFailure(getName());
                    }
                });
            }
        }
    };
}
