package com.longtailvideo.jwplayer.media.tracks;

/**
 * An audio track of the media.
 */
public class AudioTrackInfo {
}
