package com.longtailvideo.jwplayer.media.items;

/**
 * An entry of the playlist.
 */
public class MediaItem {
}
