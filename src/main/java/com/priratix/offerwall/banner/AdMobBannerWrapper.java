package com.priratix.offerwall.banner;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.priratix.R;
import com.priratix.ads.BannerAdCallback;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;

import java.lang.ref.WeakReference;

/**
 * adLoading blocks overlapping requests. adAvailable marks a loaded ad that show() has not yet
 * consumed.
 */
public class AdMobBannerWrapper implements BannerWrapper{

	/**
	 * Weak, so the wrapper does not keep the activity alive. init and createLayout dereference it.
	 */
	private WeakReference<Activity> activityRef;

	private LinearLayout container;
	
	private DisplayMetrics metrics;

	private AdView adView;
	
	private BannerAdCallback callback;

	private BackoffStrategyInterface backoff;
	
	private String placementId;
	
	private boolean adAvailable;
	private boolean adLoading;

	private LinearLayout.LayoutParams layoutParams;
	private RelativeLayout layout;

	public AdMobBannerWrapper (Activity activity, LinearLayout container, BackoffStrategyInterface backoff, BannerAdCallback callback) {

		Logger.d(getLogTag() + " - create AdMobBannerWrapper");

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

		// Read once here. init uses it when it builds the AdView.
		this.placementId = activity.getString(R.string.admob_banner_placement_id);

	}
	

	/**
	 * Each handler logs under getNetworkName(). The load results update the flags and the backoff
	 * before the callback hears of them.
	 */
	AdListener adListener = new AdListener() {
		public void onAdClosed() {
			super.onAdClosed();
			Logger.d(getNetworkName() + " - onAdClosed");
		}
		
		/**
		 * Called after the ad has failed to load.
		 */
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			
			Logger.d(getNetworkName() + " - onAdFailedToLoad");
			
			// Both flags are cleared before the callback, so a callback that calls isAdAvailable
			// can start a new request if the backoff allows it.
			adLoading = false;
			adAvailable = false;
			backoff.requestFailed();

			callback.onAdFailed(getNetworkName());
		}
		
		public void onAdLeftApplication() {
			super.onAdLeftApplication();
			Logger.d(getNetworkName() + " - onAdLeftApplication");
		}

		/**
		 * Notifies the callback when the ad is opened.
		 */
		public void onAdOpened() {
			super.onAdOpened();
			Logger.d(getNetworkName() + " - onAdOpened");
			// An opened ad is reported to the callback as a click.
			callback.onAdClicked(getNetworkName());
		}

		/**
		 * Called when ad data has just finished being loaded.
		 **/
		public void onAdLoaded() {
			super.onAdLoaded();
			Logger.d(getNetworkName() + " - onAdLoaded");

			// This runs before the callback, so the callback already sees adAvailable as true.
			adLoading = false;

			adAvailable = true;
			backoff.requestSucceeded();
			
			callback.onAdLoaded(getNetworkName());
			
		}
	};

	/**
	 * Must run before show(), which dereferences layout. Until it runs, loadAd returns early
	 * because adView is null.
	 */
	@Override
	public void init() {
		
		Logger.d(getLogTag() + " - Init");

		adView = new AdView(activityRef.get());
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(this.placementId);
		adView.setAdListener(adListener);

		layout = createLayout();
		layout.addView(adView);
		
		// Resets the flags, so a repeated init starts without a pending request.
		adAvailable = false;
		adLoading = false;

		loadAd();

	}

	/**
	 * Does nothing when there is no adView, a request is in flight, or the backoff refuses.
	 * Otherwise it marks loading and tells the callback before it sends the request.
	 */
	private void loadAd() {
		// check to see if already loading ad. Return if it is;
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
		
		// Set before the request, so isAdAvailable calls made while the request is pending do not
		// send another.
		adLoading = true;
		callback.onAdRequested(getNetworkName());
		
		AdRequest request = new AdRequest.Builder().build();
		adView.loadAd(request);
	}

	/**
	 * Has a side effect: it may start a load. A load started here still returns false; the flag
	 * only turns true in onAdLoaded.
	 */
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
		Logger.d(getLogTag() + " - show banner");
		
		// only call addView if it hasn't already been added.
		if (layout.getParent() == null) {
			container.addView(layout);
		}

		// The shown ad counts as consumed. The next isAdAvailable loads a fresh ad into the same
		// AdView.
		adAvailable = false;
	}

	@Override
	public void destroy() {
		Logger.d(getLogTag() + " - destroy");
		
		if (backoff != null){
			backoff.destroy();
		}

	}

	@Override
	public String getNetworkName() {
		return "AdMob";
	}

	public String getLogTag(){
		return "Banner_" + this.getNetworkName();
	}
	
	/**
	 * Creates the layout that holds the AdMob view.
	 */
	private RelativeLayout createLayout(){

		// 320x50 dp is AdSize.BANNER. At density 2 this is 640x100 px with a 20 px top margin.
		float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, metrics);
		float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, metrics);

		layoutParams = new LinearLayout.LayoutParams((int)width, (int)height);

		// 10 dp margin
		int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);

		layoutParams.setMargins(0, margin, 0, 0);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

		RelativeLayout layout = new RelativeLayout(activityRef.get());
		layout.setLayoutParams(layoutParams);
		
		return layout;
	}

}
