/*
 * Lists the four states that PlayerModelExample passes to PlayerState's buffering, play and pause
 * setters.
 */
package com.longtailvideo.jwplayer.model;

/**
 * What the player is doing.
 */
public enum PlaybackState {
	IDLE, PAUSED, PLAYING, BUFFERING
}
