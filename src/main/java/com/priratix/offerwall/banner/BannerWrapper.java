package com.priratix.offerwall.banner;

/**
 * Interface containing generic ad methods implemented by each banner network.
 */
public interface BannerWrapper {
	
	/**
	 * Initializes the banner wrapper.
	 * Can kick off the initial ad load.
	 */
	void init();
	
	/**
	 * Returns whether an ad is ready to be shown.
	 */
	boolean isAdAvailable();
	
	/**
	 * Shows the ad from the network wrapper.
	 */
	void show();
	
	/**
	 * Destroys the ad network and cleans up it's presence.
	 */
	void destroy();
	
	/**
	 * Gets the network name of the interface. Each banner wrapper implementation needs to populate this.
	 * Used for logging and for the callback.
	 */
	String getNetworkName();

}
