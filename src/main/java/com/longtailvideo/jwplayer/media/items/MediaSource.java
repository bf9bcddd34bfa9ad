/*
 * Wraps one parsed JSON object; parse is the only way to get one, since the constructor is
 * private.
 */
package com.longtailvideo.jwplayer.media.items;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A media source described by a JSON object, as MediaLoader.loadJson receives it.
 */
public final class MediaSource {

	/**
	 * Set once by parse and kept as it was parsed.
	 */
	private final JSONObject properties;

	private MediaSource(JSONObject properties) {
		this.properties = properties;
	}

	/**
	 * Malformed JSON throws JSONException.
	 */
	public static MediaSource parse(String json) throws JSONException {
		return new MediaSource(new JSONObject(json));
	}
}
