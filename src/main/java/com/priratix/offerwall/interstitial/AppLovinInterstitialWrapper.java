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
import com.priratix.callbacks.AdEventListener;
import com.priratix.offerwall.video.AdNetworkWrapper;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;

import java.lang.ref.WeakReference;

public class AppLovinInterstitialWrapper implements AdNetworkWrapper {
    private final WeakReference<Activity> activityRef;
    private final AdEventListener callback;
    private BackoffStrategyInterface backoffStrategy;

    private AppLovinInterstitialAdDialog adDialog;
    private AppLovinAd pendingAd;

    private boolean adAvailable = false;
    private boolean loading = false;

    /**
     * The SDK is set up with the application context, so it does not hold on to the activity. An
     * initialization failure is only logged, and setup continues.
     */
    public AppLovinInterstitialWrapper(Activity activity, BackoffStrategyInterface backoffStrategy, AdEventListener callback) {
        Logger.d(getNetworkName() + " - Creating AppLovinInterstitialWrapper");

        this.activityRef = new WeakReference<>(activity);
        this.backoffStrategy = backoffStrategy;
        this.callback = callback;

        try {
            AppLovinSdk.initializeSdk(activity.getApplicationContext());
        } catch(Exception e) {
            Logger.e(getNetworkName() + " - failed to initialize sdk");
        }

        AppLovinSdk.getInstance(activity.getApplicationContext()).getSettings().setTestAdsEnabled(false);
    }

    /**
     * activityRef must still hold a live activity here and in every listener below, since get() is
     * dereferenced without a null check.
     */
    public void init() {
        Logger.d(getNetworkName() + " - init");

        backoffStrategy.init();

        // The dialog receives the same listeners as the ad service load, so its events reach the
        // same handlers.
        adDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(activityRef.get().getApplicationContext()), activityRef.get());
        adDialog.setAdLoadListener(loadListener);
        adDialog.setAdDisplayListener(displayListener);
        adDialog.setAdClickListener(clickListener);
        adDialog.setAdVideoPlaybackListener(videoListener);

        adAvailable = false;
        loading = false;

        requestAd();
    }

    private void requestAd() {
        if(!loading) {
            if(backoffStrategy.canSendRequest()) {
                Logger.d(getNetworkName() + " - Load Ad");
                loading = true;
                callback.onAdRequested(getNetworkName());
                // The loaded ad arrives in loadListener.adReceived and is kept in pendingAd for
                // showAd.
                AppLovinSdk.getInstance(activityRef.get().getApplicationContext()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, loadListener);
            } else {
                Logger.d(getNetworkName() + " - Skip attempt to load ad");
                callback.onAdRequestSkipped(getNetworkName());
            }
        } else {
            Logger.d(getNetworkName() + " - Already Loading Ad");
        }
    }

    @Override
    public void showAd() {
        Logger.d(getNetworkName() + " - showAd");

        // Only an ad that has been received can be shown. Without one, the failure is reported
        // straight away.
        if(pendingAd != null) {
            adDialog.showAndRender(pendingAd);
        } else {
            Logger.e(getNetworkName() + " - unable to show ad");
            callback.onAdFailedToShow(getNetworkName());
        }
    }

    @Override
    public boolean isAdAvailable() {
        Logger.d(getNetworkName() + " - isAdAvailable: " + adAvailable);

        if (!adAvailable) {
            requestAd();
        }

        return adAvailable;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void destroy() {
        Logger.d(getNetworkName() + " - destroy");

        if(backoffStrategy != null) {
            backoffStrategy.destroy();
        }
    }

    @Override
    public String getNetworkName() {
        return "AppLovin";
    }

    /**
     * SDK listeners may run off the main thread. The flags are set at once, and backoff and
     * callback work is posted to the UI thread.
     */
    private AppLovinAdLoadListener loadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd ad) {
            Logger.d(getNetworkName() + " - adReceived");

            pendingAd = ad;
            adAvailable = true;
            loading = false;

            activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backoffStrategy.requestSucceeded();
                    callback.onAdLoaded(getNetworkName());
                }
            });
        }

        @Override
        public void failedToReceiveAd(final int errorCode) {
            Logger.d(getNetworkName() + " - failedToReceiveAd: " + errorCode);

            adAvailable = false;
            loading = false;

            activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backoffStrategy.requestFailed();
                    callback.onAdFailedToLoad(getNetworkName());
                }
            });
        }
    };

    private AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd ad) {
            Logger.d(getNetworkName() + " - adDisplayed");
            // Marks the ad as used up as soon as it appears, so the next isAdAvailable starts a
            // new load.
            adAvailable = false;

            activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onAdStarted(getNetworkName());
                }
            });
        }

        @Override
        public void adHidden(AppLovinAd ad) {
            Logger.d(getNetworkName() + " - adHidden");
        }
    };

    private AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd ad) {
            Logger.d(getNetworkName() + " - adClicked");
        }
    };

    private AppLovinAdVideoPlaybackListener videoListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackBegan(AppLovinAd ad) {
            Logger.d(getNetworkName() + " - videoPlaybackBegan");
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
            Logger.d(getNetworkName() + " - videoPlaybackEnded");

            // A partial view is reported as a failure to show, not as a completion.
            if(fullyWatched) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAdCompleted(getNetworkName());
                    }
                });
            } else {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAdFailedToShow(getNetworkName());
                    }
                });
            }
        }
    };
}
