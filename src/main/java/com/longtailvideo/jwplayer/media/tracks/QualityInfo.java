package com.longtailvideo.jwplayer.media.tracks;

/**
 * The quality being played.
 */
public class QualityInfo {
}
