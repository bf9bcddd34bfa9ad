/*
 * Carries one answer about the controls: whether they are visible.
 */
package com.longtailvideo.jwplayer.core;

/**
 * The state of the player's controls as a controls event reports it.
 */
public interface ControlsState {
	boolean isVisible();
}
