/*
 * Wraps an Amazon banner view behind the BannerWrapper calls and tracks its load state with
 * adLoading and adAvailable. init resets the flags, builds the view and its listener, puts the
 * view in the base holder layout, builds one request and starts the first load. isAdAvailable
 * starts a new load whenever no ad is held. The listener's success and failure overrides clear
 * adLoading, set adAvailable and report to both the backoff and the callback. show attaches the
 * holder once and marks the ad as used, so the next availability check loads again.
 */
package com.priratix.offerwall.banner;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amazon.device.ads.ad;
import com.amazon.device.ads.ag;
import com.amazon.device.ads.e;
import com.amazon.device.ads.m;
import com.amazon.device.ads.p;
import com.amazon.device.ads.q;
import com.amazon.device.ads.w;
import com.amazon.device.ads.x;
import com.priratix.R;
import com.priratix.ads.BannerAdCallback;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;

import java.lang.ref.WeakReference;

public class AmazonBannerWrapper extends BannerLayoutBase implements BannerWrapper {

	private WeakReference<Activity> activityRef;

	// The actual ad container that gets placed on the layout.
	private p adView;

	private LinearLayout container;

	private BannerAdCallback callback;

	private BackoffStrategyInterface backoff;

	private boolean adAvailable;
	private boolean adLoading;

	private RelativeLayout layout;

	// An ad request for an ad view.
	ag request;

	public AmazonBannerWrapper (Activity activity, LinearLayout container, BackoffStrategyInterface backoff, BannerAdCallback callback) {

		Logger.d(getLogTag() + " - create AmazonBannerWrapper");

		this.container = container;
		this.activityRef = new WeakReference<Activity>(activity);
		this.metrics = activity.getResources().getDisplayMetrics();

		this.backoff = backoff;
		this.callback = callback;

		if (this.callback == null) {
			throw new IllegalArgumentException("BannerAdCallback must not be null");
		}

		if (this.backoff == null) {
			throw new IllegalArgumentException("BackoffStrategyInterface must not be null");
		}

		if (container == null) {
			throw new IllegalArgumentException("layout must not be null");
		}

		x.b(false);
		x.a(false);

		// An IllegalArgumentException from this call is only logged, so construction still
		// finishes.
		try {
			x.a(activity.getString(R.string.amazon_mobile_ads_key));
		}
		catch(IllegalArgumentException ex){
			Logger.e(getLogTag() + " - IllegalArgumentException thrown: " + ex.toString());
		}
	}

	@Override
	public void init() {

		Logger.d(getLogTag() + " - init");

		backoff.init();

		adAvailable = false;
		adLoading = false;

		//Create an Ad.
		adView = new p(activityRef.get(), ad.a);

		//Creating and setting a callback listener
		q adListener = new q() {

			// Load success: clearing adLoading lets the next loadAd send a request again.
			@Override
			public void a(e adView, w response) {

				Logger.d(getLogTag() + " - onAdLoaded");

				adAvailable = true;
				adLoading = false;
				backoff.requestSucceeded();

				callback.onAdLoaded(getNetworkName());
			}

			// Load failure mirrors success but reports requestFailed and onAdFailed.
			@Override
			public void a(e adView, m error) {
				Logger.d(getLogTag() + " - onAdFailedToLoad: " + error.b());
				adAvailable = false;
				adLoading = false;
				backoff.requestFailed();

				callback.onAdFailed(getNetworkName());
			}

			// These three overrides only log.
			@Override
			public void a(e adView) {
				Logger.d(getLogTag() + " - onAdExpanded");
			}

			@Override
			public void b(e adView) {
				Logger.d(getLogTag() + " - onAdCollapsed");
			}


			@Override
			public void c(e adView) {
				Logger.d(getLogTag() + " - onAdDismissed");
			}

		};

		//Set the listener to use the ad view
		adView.setListener(adListener); 
		adView.u();

		layout = createBannerLayout(activityRef.get());

		LinearLayout.LayoutParams adViewParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		layout.addView(adView, adViewParams);

		// Built once here and reused by every loadAd call.
		request = new ag().a(true);

		loadAd();
	}

	/**
	 * Requests a new ad unless one is already loading or the backoff does not allow it.
	 */
	private void loadAd() {

		// adView is null until init runs, so a load attempted earlier does nothing.
		if (adView == null){
			return;
		}
		else if (adLoading){
			Logger.d(getLogTag() + " - ad already loading");	
			return;
		}

		if (backoff.canSendRequest()){
			Logger.d(getLogTag() + " - load new banner ad");
		} else {
			Logger.d(getLogTag() + " - Skip attempt to request ad");
			return;
		}
		
		// Set before the request so a second isAdAvailable call during the load returns at the
		// adLoading check instead of sending a duplicate request.
		adLoading = true;
		callback.onAdRequested(getNetworkName());
		adView.a(request);
	}

	@Override
	public boolean isAdAvailable() {

		Logger.d(getLogTag() + " - isAdAvailable: " + adAvailable);

		// Check if the ad is available. If it is not try to load one
		if (!adAvailable){
			loadAd();
		}

		return adAvailable;
	}

	@Override
	public void show(){
		Logger.d(getLogTag() + " - showAd");

		// The s() and t() calls run only on the first attach; later shows only reset adAvailable.
		if (layout.getParent() == null) {

			container.addView(layout);
			
			adView.s();
			adView.t();

		}

		// Example: after a load, adAvailable is true; show clears it, so the next isAdAvailable
		// calls loadAd and returns false until the success override fires.
		adAvailable = false;
	}

	@Override
	public void destroy() {

		Logger.d(getLogTag() + " - destroy");

		if (adView != null){
			adView.r();
		}

		// No null check is needed, since the constructor rejects a null backoff; adView is null if
		// init never ran.
		backoff.destroy();
	}

	public String getLogTag(){
		return "Banner_" + this.getNetworkName();
	}

	@Override
	public String getNetworkName(){
		return "Amazon";
	}
}
