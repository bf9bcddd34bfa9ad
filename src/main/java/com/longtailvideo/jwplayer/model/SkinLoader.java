/*
 * Holds only the Callback interface; the private constructor keeps the holder itself from being
 * created.
 */
package com.longtailvideo.jwplayer.model;

/**
 * Loads a skin's CSS and hands it to a Callback.
 */
public final class SkinLoader {

	private SkinLoader() {
	}

	public interface Callback {
		/**
		 * A null name or CSS means no skin was loaded.
		 */
		void applySkin(String name, String css);
	}
}
