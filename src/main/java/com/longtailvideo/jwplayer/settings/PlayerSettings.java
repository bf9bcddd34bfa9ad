/*
 * Keeps one mutable skin name, which may be null.
 */
package com.longtailvideo.jwplayer.settings;

/**
 * The player's settings; the skin is the name of the skin in use.
 */
public class PlayerSettings {

	/**
	 * Null after resetSkin or when built with null, so callers of getSkin must allow for null.
	 */
	private String skin;

	public PlayerSettings(String skin) {
		this.skin = skin;
	}

	public String getSkin() {
		return skin;
	}

	public void setSkin(String skin) {
		this.skin = skin;
	}

	/**
	 * Clears the skin until setSkin names another.
	 */
	public void resetSkin() {
		this.skin = null;
	}
}
