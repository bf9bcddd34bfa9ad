/*
 * Base class for media loaders: subclasses implement loading a parsed item and reporting position
 * and duration, while the other hooks do nothing by default. load records the id, URL and request
 * headers, which other threads read through the synchronized accessors, and loadJson parses JSON
 * into a MediaSource before passing it to loadItem.
 */
package com.longtailvideo.jwplayer.model.loader;

import com.longtailvideo.jwplayer.media.items.MediaSource;
import com.longtailvideo.jwplayer.model.ScriptBridge;
import com.longtailvideo.jwplayer.settings.PlayerSettings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MediaLoader {

	private String id, url, protocol = "https:";

	protected PlayerSettings provider;
	public ScriptBridge bridge;
	
	private Map<String, String> headers;


	public abstract boolean loadItem(MediaSource item);
	public abstract long getPosition();
	public abstract long getDuration();

	/**
	 * By default any loader may preload whatever the autostart flag; subclasses override this to
	 * refuse.
	 */
	public boolean canPreload(boolean autostart) {
		return true;
	}
	
	public void onStop() {}

	public void setMuted(boolean mute) {}

	public void onPause() {}

	public void setBufferSize(int bufferSize) {}


	public void setVolume(int percentage) {}

	
	@SuppressWarnings("unused")
	public void load(String id, String url, String mimeType, String httpHeaders,
			boolean startLive, float position, boolean preload) {
		new StringBuilder().append("load(), url: ").append(url).append(", type: ").append(mimeType)
				.append(", httpHeaders: ").append(httpHeaders)
				.append(", position: ").append(position)
				.append(", preload: ").append(preload);
		
		// A protocol-relative URL takes its scheme from the last absolute URL loaded, https before any.
		if (url.startsWith("//")) {
			url = getProtocol() + url;
		}
		else if (url.startsWith("http://") || url.startsWith("https://")) {
			setProtocol(url.substring(0,url.indexOf("://") + 1));
		}
		this.setId(id);
		this.setUrl(url);
		
		// Headers stay null when httpHeaders is null or the literal "undefined"; a JSON parse
		// failure also leaves them null because the map is created only after parsing succeeds.
		Map<String, String> headers = null;
		if (httpHeaders != null && !httpHeaders.equals("undefined")) {
			try {
				JSONObject json = new JSONObject(httpHeaders);
				headers = new HashMap<String, String>();
				Iterator<String> iterator = json.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					headers.put(key, json.getString(key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs on every load, so headers from an earlier call never carry over.
		this.setHeaders(headers);
	}

	public int getBufferLevel() {
		return 0;
	}

	
	public void setCurrentQuality(int quality) {
		new StringBuilder().append("setCurrentQuality(").append(quality).append(")");
		
	}


	public void onResume() {}


	/**
	 * Returns false, without calling loadItem, when the JSON cannot be parsed; otherwise returns
	 * loadItem's result.
	 */
	public final boolean loadJson(String json) {

		try {
			return this.loadItem(MediaSource.parse(json));
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}


	/**
	 * The accessors are synchronized so that the id, URL and headers set in load can be read from
	 * other threads.
	 */
	public synchronized final String getId() {
		return this.id;
	}

	public synchronized final void setId(String id) {
		this.id = id;
	}

	public final synchronized String getUrl() {
		return this.url;
	}

	private synchronized void setUrl(String url) {
		this.url = url;
	}

	public final synchronized Map<String, String> getHeaders() {
		return headers;
	}

	private synchronized void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	private synchronized String getProtocol() {
		return protocol;
	}

	private synchronized void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String toJsonString() {
		return "[]";
	}
	
	public void setProvider(PlayerSettings provider) {
		this.provider = provider;
	}


	public void onSeek(float position) {}
}
