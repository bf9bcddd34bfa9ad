/*
 * Keeps the IAS partner id and the preconfig flags in static fields that any caller may overwrite
 * for the whole process. It also writes debug lines to the Android log under one tag.
 */
package com.mibeza.sdk.android.videoad;

import android.util.Log;

/**
 * The SDK's preconfig for the verification trackers and its debug log.
 */
public final class DebugLog {

	public static final String TAG = "VideoAdSDK";

	public static boolean iasPreconfigEnabled;
	public static boolean moatPreconfigEnabled;
	public static String moatTrackingState;
	public static String iasPartnerId;

	private DebugLog() {
	}

	/**
	 * Returns whatever was last assigned to iasPartnerId, or null if nothing was assigned.
	 */
	public static String getIasPartnerId() {
		return iasPartnerId;
	}

	public static void d(String message) {
		Log.d(TAG, message);
	}
}
