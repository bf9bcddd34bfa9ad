/*
 * Adapts ResultReceiver to a listener that can be swapped at any time. Results run on the thread
 * of the Handler given to the constructor and go to whatever ResultCallback is set when they
 * arrive.
 */
package com.priratix.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.priratix.telemetry.Logger;

public class CallbackReceiver extends ResultReceiver {
	private static final String TAG = Logger.getClassTag(CallbackReceiver.class);
	private ResultCallback callback;

	public interface ResultCallback {
		void onResult(int resultCode, Bundle result);
	}

	public CallbackReceiver(Handler handler) {
		super(handler);
	}

	public void setCallback(ResultCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		// With no callback set, the result is logged as a warning and discarded rather than
		// queued, so results that arrive before setCallback are lost.
		if (callback != null) {
			callback.onResult(resultCode, resultData);
		} else {
			Log.w(TAG, "Dropping result on floor for code " + resultCode + ": " + (resultData == null ? null : resultData.toString()));
		}
	}

}
