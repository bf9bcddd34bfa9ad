/*
 * Has a single call; IntentLauncher is the implementation PlayerModelExample builds.
 */
package com.longtailvideo.jwplayer.core.listeners;

/**
 * Opens a URL the player hands on, such as an ad's click-through.
 */
public interface UrlOpener {
	void openUrl(String url);
}
