/*
 * Opens a URL by parsing it into an Android intent and starting the matching activity; parse
 * failures and missing activities are logged and otherwise ignored.
 */
package com.longtailvideo.jwplayer.model.intents;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.longtailvideo.jwplayer.core.listeners.UrlOpener;

import java.net.URISyntaxException;

public final class IntentLauncher implements UrlOpener {

	private Context context;

	public IntentLauncher(Context context) {
		this.context = context;
	}

	@Override
	public void openUrl(String url) {
		try {
			Intent intent = Intent.parseUri(url, 0);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			// Clearing the component and selector, with the browsable category added, makes the
			// system resolve the intent only through activities that accept browsable intents.
			intent.setComponent(null);
			intent.setSelector(null);
			context.startActivity(intent);
		} catch (URISyntaxException ex) {
			Log.e("JWPlayerSDK", "Invalid URI: " + ex.getMessage());
			ex.printStackTrace();
		} catch (ActivityNotFoundException ex) {
			Log.e("JWPlayerSDK", "No activity for URI: " + ex.getMessage());
		}
	}
}
