package com.longtailvideo.jwplayer.media.levels;

/**
 * A quality level of the media.
 */
public class LevelEntry {
}
