/*
 * Delivers the settings in one call; a setConfig call of the same shape feeds SkinApplier in
 * PlayerModelExample.
 */
package com.longtailvideo.jwplayer.setup.listeners;

import com.longtailvideo.jwplayer.settings.PlayerSettings;

/**
 * Receives the player's settings once setup has them.
 */
public interface ConfigListener {
	void setConfig(PlayerSettings config);
}
