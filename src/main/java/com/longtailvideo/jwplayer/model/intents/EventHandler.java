/*
 * Declares one onEvent overload per listener type, covering script, setup, start, resume, stop and
 * complete events, setup and playback errors, and accessibility and visibility changes; the
 * argument's static type picks the overload at compile time.
 */
package com.longtailvideo.jwplayer.model.intents;

import com.longtailvideo.jwplayer.core.listeners.MediaEventListeners;
import com.longtailvideo.jwplayer.core.listeners.PlayerEventListeners;

public interface EventHandler {
	void onEvent(PlayerEventListeners.ScriptListener event);
	void onEvent(PlayerEventListeners.SetupListener event);
	void onEvent(PlayerEventListeners.StartListener event);
	void onEvent(PlayerEventListeners.ResumeListener event);
	void onEvent(PlayerEventListeners.StopListener event);
	void onEvent(PlayerEventListeners.CompleteListener event);
	
	void onEvent(MediaEventListeners.SetupErrorListener event);
	void onEvent(MediaEventListeners.ErrorListener event);
	
	void onEvent(MediaEventListeners.AccessibilityListener ariaEvent);
	void onEvent(MediaEventListeners.VisibilityListener event);
}
