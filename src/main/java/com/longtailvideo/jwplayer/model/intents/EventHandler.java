package com.longtailvideo.jwplayer.model.intents;

import com.longtailvideo.jwplayer.core.listeners.MediaEventListeners;
import com.longtailvideo.jwplayer.core.listeners.PlayerEventListeners;

/**
 * There is one onEvent overload per event type. The overload is chosen at compile time from the
 * static type of the listener passed.
 */
public abstract interface EventHandler {
	public abstract void onEvent(PlayerEventListeners.ScriptListener event);
	public abstract void onEvent(PlayerEventListeners.SetupListener event);
	public abstract void onEvent(PlayerEventListeners.StartListener event);
	public abstract void onEvent(PlayerEventListeners.ResumeListener event);
	public abstract void onEvent(PlayerEventListeners.StopListener event);
	public abstract void onEvent(PlayerEventListeners.CompleteListener event);
	
	public abstract void onEvent(MediaEventListeners.SetupErrorListener event);
	public abstract void onEvent(MediaEventListeners.ErrorListener event);
	
	public abstract void onEvent(MediaEventListeners.AccessibilityListener ariaEvent);
	public abstract void onEvent(MediaEventListeners.VisibilityListener event);
}
