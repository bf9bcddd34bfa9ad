/*
 * Holds an ad's name and its IAS and Moat settings as public fields that are set directly; its
 * tracking state is private and written through setTrackingState.
 */
package com.mibeza.sdk.android.videoad;

import java.util.List;
import java.util.Map;

/**
 * A video ad with its verification settings: the IAS JS tags and the Moat ad ids it came with.
 */
public class VideoAd {

	public String adName;
	public boolean iasEnabled;
	public List<String> iasJsScripts;
	public boolean moatEnabled;
	public Map<String, String> moatAdIds;

	private String trackingState;

	public void setTrackingState(String trackingState) {
		this.trackingState = trackingState;
	}
}
