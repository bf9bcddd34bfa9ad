package com.longtailvideo.jwplayer.tracks.sources;

/**
 * A file a playlist track can play.
 */
public class SourceFile {
}
