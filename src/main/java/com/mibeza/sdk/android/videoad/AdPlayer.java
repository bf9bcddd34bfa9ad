/*
 * Holds only the Listener interface the trackers pull the current ad from; the holder itself is
 * never instantiated.
 */
package com.mibeza.sdk.android.videoad;

/**
 * The ad player the trackers report for.
 */
public final class AdPlayer {

	private AdPlayer() {
	}

	/**
	 * Hands the trackers the ad being played.
	 */
	public interface Listener {
		VideoAd getAd();
	}
}
