package com.longtailvideo.jwplayer.media.text;

/**
 * A captions track of the media.
 */
public class CaptionEntry {
}
