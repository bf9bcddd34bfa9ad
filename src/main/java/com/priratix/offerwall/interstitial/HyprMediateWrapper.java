/*
 * Wraps the HyprMediate singleton behind AdNetworkWrapper. initialize() resets the flags and
 * starts SDK initialisation with the API token and, when a Parse user is logged in, that user's
 * object id. No inventory check runs until the listener reports that initialisation is complete,
 * which sets sdkReady and makes the first request. Each check passes through the backoff strategy
 * and ends in hyprMediateCanShowAd, which sets adAvailable and reports to the backoff strategy and
 * the AdEventListener. Display events are passed to the listener, and the end of a display clears
 * adAvailable.
 */
package com.priratix.offerwall.interstitial;

import android.app.Activity;

import com.hyprmx.mediate.HyprMediate;
import com.hyprmx.mediate.HyprMediateError;
import com.hyprmx.mediate.HyprMediateListenerWithInit;
import com.hyprmx.mediate.HyprMediateReward;
import com.parse.ParseUser;
import com.priratix.R;
import com.priratix.listeners.AdEventListener;
import com.priratix.offerwall.video.AdNetworkWrapper;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;

/**
 * HyprMX Mediate implementation.
 */
public class HyprMediateWrapper implements AdNetworkWrapper{
	private Activity activity;
	private AdEventListener callback;
	private BackoffStrategyInterface backoffStrategy;
	private boolean sdkReady;
    private boolean adAvailable;
	private boolean loading;

	/**
	 * Private and empty, so every instance has to come through the checked constructor below.
	 */
	private HyprMediateWrapper() {}

	public HyprMediateWrapper(Activity activity, BackoffStrategyInterface backoffStrategy, AdEventListener callback) {
		Logger.d(getName() + " - Creating HyprMediateWrapper");

		this.activity = activity;
		this.callback = callback;
		this.backoffStrategy = backoffStrategy;

		// activity is not checked here; its first use is in initialize().
		if(this.backoffStrategy == null) {
			throw new IllegalArgumentException("BackoffStrategyInterface must not be null");
		}

		if(this.callback == null) {
			throw new IllegalArgumentException("AdEventListener must not be null");
		}
	}

	/**
	 * Initialize HyprMX SDK.
	 */

	public void initialize() {
		Logger.d(getName() + " - init");

		backoffStrategy.init();

		sdkReady = false;
        adAvailable = false;
		loading = false;

		String apiToken = activity.getString(R.string.hyprmediate_api_token);
		// Stays null when no user is logged in, and null is then passed to initialize.
		String userId = null;

		if(ParseUser.getCurrentUser() != null) {
			userId = ParseUser.getCurrentUser().getObjectId();
		}

		HyprMediate.getInstance().initialize(activity, apiToken, userId, listener);
	}

	/**
	 * Calls showAd() without checking adAvailable. The wrapper learns the result only from the
	 * listener callbacks below.
	 */
	@Override
	public void show() {
		Logger.d(getName() + " - showAd");

		HyprMediate.getInstance().showAd();
	}

    /**
     * sdkReady is false before initialisation completes, so calls from isAdAvailable() do nothing
     * and report nothing, not even onLoadSkipped. The first real request comes from
     * hyprMediateInitializationComplete.
     */
    private void requestAd() {
		if(sdkReady && !loading) {
			if(backoffStrategy.canSendRequest()) {
				Logger.d(getName() + " - attempt to load ad");
				loading = true;
				callback.onLoadingAd(getName());

				HyprMediate.getInstance().checkInventory();
			} else {
				Logger.d(getName() + " - skip attempt to load ad");
				callback.onLoadSkipped(getName());
			}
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

		if(backoffStrategy != null) {
			backoffStrategy.destroy();
		}
    }

	@Override
	public String getName() {
		return "HyprMX";
	}

	private HyprMediateListenerWithInit listener = new HyprMediateListenerWithInit() {
		@Override
		public void hyprMediateInitializationComplete() {
			Logger.d(getName() + " - sdk initialization complete");

			sdkReady = true;
            requestAd();
		}

		@Override
		public void hyprMediateCanShowAd(final boolean canShowAd) {
			Logger.d(getName() + " - can show ad: " + canShowAd);

			// Cleared for both answers so the next isAdAvailable() can start another check.
			loading = false;

			if(canShowAd) {
				adAvailable = true;
				backoffStrategy.requestSucceeded();

			    callback.onLoadAdFinished(getName());
			} else {
                adAvailable = false;
				backoffStrategy.requestFailed();

				callback.onLoadAdFailure(getName());
			}
		}

		@Override
		public void hyprMediateRewardDelivered(final HyprMediateReward hyprMediateReward) {
			// Rewards are only logged; no callback is made.
			Logger.d(getName() + " - reward delivered: " + hyprMediateReward.toString());
		}

		@Override
		public void hyprMediateErrorOccurred(final HyprMediateError hyprMediateError) {
			Logger.d(getName() + " - error: " + hyprMediateError.toString());

            // Errors change neither flag and are reported only as onAdFailure.
            callback.onAdFailure(getName());
		}

		@Override
		public void hyprMediateStartedDisplaying() {
			Logger.d(getName() + " - ad started");

			callback.onAdStarted(getName());
		}

		@Override
		public void hyprMediateFinishedDisplaying() {
			Logger.d(getName() + " - ad completed");

			adAvailable = false;
			callback.onAdFinished(getName());
		}
	};
}
