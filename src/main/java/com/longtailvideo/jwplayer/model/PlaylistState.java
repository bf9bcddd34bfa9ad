/*
 * Holds a list of tracks and the current one; each Track pairs a label, a default flag and its
 * source files.
 */
package com.longtailvideo.jwplayer.model;

import com.longtailvideo.jwplayer.tracks.sources.SourceFile;

import java.util.List;

public final class PlaylistState {
	Track currentTrack;
	List<Track> tracks;
	
	final class Track {
		String name;
		boolean isDefault;
		SourceFile[] sources;

		public Track(String label, boolean isDefault, SourceFile... sources) {
			this.name = label;
			this.sources = sources;
			this.isDefault = isDefault;
		}
	}
}
