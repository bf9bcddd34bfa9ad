/*
 * Holds the player-level callback interfaces; only ProgressListener declares a method, and the
 * rest are empty markers.
 */
package com.longtailvideo.jwplayer.core.listeners;

/**
 * Listeners for the player's own events.
 */
public final class PlayerEventListeners {

	/**
	 * Private, so the holder is never instantiated.
	 */
	private PlayerEventListeners() {
	}

	public interface ProgressListener {
		void setProgress(String mediaId, long mediaTime, long duration, int bufferProgress);
	}

	public interface ScriptListener {
	}

	public interface SetupListener {
	}

	public interface StartListener {
	}

	public interface ResumeListener {
	}

	public interface StopListener {
	}

	public interface CompleteListener {
	}
}
