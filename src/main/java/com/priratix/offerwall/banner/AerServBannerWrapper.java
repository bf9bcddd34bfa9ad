/*
 * Wraps an AerServ banner behind the BannerWrapper calls. The constructor picks a placement and
 * network name by tier and makes the banner view. init puts the banner in a holder layout from
 * BannerLayoutBase and builds the config. show attaches the holder, then configures and shows the
 * banner. The caller must run init before show, since show reads layout, config and the inherited
 * layoutParams; the shared backoff only gates isAdAvailable, and the event listener only logs load
 * results.
 */
package com.priratix.offerwall.banner;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aerserv.sdk.AerServBanner;
import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.priratix.R;
import com.priratix.ads.BannerAdCallback;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;
import com.priratix.util.ListUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Keeps no load state. Availability only means the backoff allows a request, and show() both
 * requests and displays the ad.
 */
public class AerServBannerWrapper extends BannerLayoutBase implements BannerWrapper {

	private WeakReference<Activity> activityRef;
	
	private AerServConfig config;
	private AerServBanner banner;
	
	private LinearLayout container;
	
	private BannerAdCallback callback;

	private String placementId;

	private BackoffStrategyInterface backoff;
	
	private String networkName = "AerServ";
	
	private RelativeLayout layout;
	
	public enum BannerTier { Tier1, Tier2 }
	
	/**
	 * Private, so the class can only be built through the constructor that checks its
	 * dependencies.
	 */
	@SuppressWarnings("unused")
	private AerServBannerWrapper(){}
	
	public AerServBannerWrapper (Activity activity, LinearLayout container, BackoffStrategyInterface backoff, BannerAdCallback callback, BannerTier bannerTier){
				
		// networkName still holds its initial "AerServ" here, so this line logs Banner_AerServ
		// even for a Tier2 banner.
		Logger.d(getLogTag() + " - create AerServBannerWrapper");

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
		
		// A Tier1 or null tier takes the default placement and name, since only Tier2 matches this
		// test.
		if (bannerTier == BannerTier.Tier2){
			this.placementId = activity.getString(R.string.aerserv_banner_2_PLC);
			this.networkName = "AerServBannerTier2";
		}
		else{
			this.placementId = activity.getString(R.string.aerserv_banner_PLC);
			this.networkName = "AerServ";
		}
		
		banner = new AerServBanner(activity);

	}
		
	/**
	 * Must run before show(), which needs layout, config and the base layoutParams set here.
	 */
	@Override
	public void init() {
		Logger.d(getLogTag() + " - init");

		backoff.init();

		layout = this.createBannerLayout(activityRef.get());

		layout.addView(banner);

		// eventListener is a field initializer, so it is already set by the time init runs after
		// construction.
		config = new AerServConfig(activityRef.get(), placementId).setEventListener(eventListener);
	}
		
	@Override
	public boolean isAdAvailable() {
		// This check starts no load; it reads only the backoff.
		boolean isAdAvailable = backoff.canSendRequest();
		
		Logger.d(getLogTag() + " - isAdAvailable: " + isAdAvailable);
		
		return isAdAvailable;
	}
	
	@Override
	public void show(){
		Logger.d(getLogTag() + " - showAd");
		
		// Reported on every show(), even when the holder is already attached.
		callback.onAdRequested(getNetworkName());
		
		if (layout.getParent() == null) {
			container.addView(layout, layoutParams);
		}
		
		// configure runs again on every show with the config built once in init.
		banner.configure(config).show();
	}

	@Override
	public void destroy() {
		Logger.d(getLogTag() + " - destroy");

		// After this, banner and activityRef are empty, so neither show() nor init can follow.
		if(banner != null) {
			banner.pause();
			banner.kill();
			banner = null;
		}
		
		if (backoff != null){
			backoff.destroy();
		}
		
		activityRef.clear();

	}

	public String getNetworkName(){
		return this.networkName;
	}
	
	public String getLogTag(){
		return "Banner_" + this.getNetworkName();
	}

	private AerServEventListener eventListener  = new AerServEventListener() {
		@Override
		public void onAerServEvent(AerServEvent event, List<Object> args) {
			Logger.d(getLogTag() + " - onAerServEvent " + event +  " -> " + ListUtils.asString(args));
			// Only AD_LOADED and AD_FAILED are matched; any other event is logged above and then
			// ignored.
			switch (event) {
			case AD_LOADED:
				if(args != null) {
					Logger.d(getLogTag()  + " - Ad Loaded, args: " + args.toString());
				}
				break;

			case AD_FAILED:
				if(args != null) {
					Logger.d(getLogTag()  + " - Ad Failed, args: " + args.toString());
				}
				break;
		  }
		}
	};
}
