/*
 * Wraps an AppLovin banner view behind the BannerWrapper calls. The constructor initializes the
 * SDK with the application context and turns test ads off. init builds the view, attaches the
 * load, display and click listeners, puts the view in the base holder layout and starts the first
 * load. adLoading and adAvailable track the load: loadAd sets adLoading, and the load listener
 * clears it and sets adAvailable from the outcome while reporting to the backoff and the callback.
 * show clears adAvailable so the next isAdAvailable check loads a fresh ad, and init must run
 * before show, which reads layout.
 */
package com.priratix.offerwall.banner;

import android.app.Activity;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.priratix.ads.BannerAdCallback;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;

import java.lang.ref.WeakReference;

public class AppLovinBannerWrapper extends BannerLayoutBase implements BannerWrapper {

	private WeakReference<Activity> activityRef;

	// The actual ad container that gets placed on the layout.
	private AppLovinAdView adView;

	private LinearLayout container;

	private BannerAdCallback callback;

	private BackoffStrategyInterface backoff;

	private boolean adAvailable;
	private boolean adLoading;

	private RelativeLayout layout;

	public AppLovinBannerWrapper (Activity activity, LinearLayout container, BackoffStrategyInterface backoff, BannerAdCallback callback) {

		Logger.d(getLogTag() + " - create AppLovinBannerWrapper");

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

		// A failed SDK init is only logged, so the wrapper is still built and the settings call
		// below still runs.
		try{
			AppLovinSdk.initializeSdk(activity.getApplicationContext());	
		}
		catch(Exception e){
			Logger.e(getLogTag() + " - failed to initialize sdk");
		}
		
		AppLovinSdk.getInstance( activity.getApplicationContext()).getSettings().setTestAdsEnabled( false );
	}
	
    final Handler handler = new Handler();

	@Override
	public void init() {
		
		Logger.d(getLogTag() + " - init");

		backoff.init();

		adAvailable = false;
		adLoading = false;
		
		// The three listeners are field initializers, so they are already set when init runs.
		adView = new AppLovinAdView( AppLovinAdSize.BANNER, activityRef.get() );

		//Setting the load listener
		adView.setAdLoadListener( loadListener );

		//Setting the display listener
		adView.setAdDisplayListener( displayListener );

		//Setting the click listener
		adView.setAdClickListener( clickListener );
	
		layout = createBannerLayout(activityRef.get());
		layout.addView(adView);					
		
		// Width fills the holder; height is the banner height converted from dp to pixels, and
		// these params replace the defaults the view got from addView.
		RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.MATCH_PARENT, 
		        AppLovinSdkUtils.dpToPx( activityRef.get(), AppLovinAdSize.BANNER.getHeight() ) 
		); 
		adView.setLayoutParams( adViewParams );
		
		loadAd();
	}

	private AppLovinAdLoadListener loadListener = new AppLovinAdLoadListener() {	
		@Override
		public void adReceived( AppLovinAd ad ) {
			Logger.d(getLogTag() + " - adReceived");
			adAvailable = true;
			// Both outcomes clear adLoading, so a later isAdAvailable call can trigger the next
			// attempt.
			adLoading = false;
			backoff.requestSucceeded();

			callback.onAdLoaded(getNetworkName());
		}
		
		@Override
		public void failedToReceiveAd( int errorCode ) {
			Logger.d(getLogTag() + " - failedToReceiveAd: " + errorCode);
			adAvailable = false;
			adLoading = false;
			backoff.requestFailed();

			callback.onAdFailed(getNetworkName());
		}
	};

	private AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
		
		@Override
		public void adDisplayed( AppLovinAd ad ) {
			Logger.d(getLogTag() + " - adDisplayed");
		}
		
		@Override
		public void adHidden( AppLovinAd ad ) {
			Logger.d(getLogTag() + " - adHidden");
		}
	};
	
	private AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {
		
		// Clicks are the only view event passed on to the callback; display events are only
		// logged.
		@Override
		public void adClicked( AppLovinAd ad ) {
			Logger.d(getLogTag() + " - adClicked");
			callback.onAdClicked(getNetworkName());
		}
		
	};

	/**
	 * Requests a new ad unless one is already loading or the backoff does not allow it.
	 */
	private void loadAd() {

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
		
		// Set before loadNextAd so repeated checks during a load stop at the adLoading test;
		// example: init starts a load, and an isAdAvailable call before adReceived logs "ad
		// already loading" and returns false.
		adLoading = true;
		callback.onAdRequested(getNetworkName());

		adView.loadNextAd();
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

		// Adds the holder only on the first show; adding the same view again would fail, since it
		// already has a parent.
		if (layout.getParent() == null) {
			container.addView(layout);
		}
		adAvailable = false;
	}

	@Override
	public void destroy() {
		Logger.d(getLogTag() + " - destroy");

		// The backoff is destroyed before the view; adView is null only if init never ran.
		if (backoff != null){
			backoff.destroy();
		}

		if (adView != null){
			adView.destroy();
		}
	}

	public String getLogTag(){
		return "Banner_" + this.getNetworkName();
	}

	@Override
	public String getNetworkName(){
		return "AppLovin";
	}
}
