/*
 * Groups one callback interface per media event, each with a single setter named for its event, so
 * a receiver implements only the events it handles. PlayerState takes calls with these same
 * signatures in PlayerModelExample. The last four interfaces declare no method, so implementing
 * them obliges nothing.
 */
package com.longtailvideo.jwplayer.core.listeners;

import com.longtailvideo.jwplayer.core.ControlsState;
import com.longtailvideo.jwplayer.media.items.MediaItem;
import com.longtailvideo.jwplayer.media.levels.LevelEntry;
import com.longtailvideo.jwplayer.media.text.CaptionEntry;
import com.longtailvideo.jwplayer.media.tracks.AudioTrackInfo;
import com.longtailvideo.jwplayer.media.tracks.QualityInfo;
import com.longtailvideo.jwplayer.model.PlaybackState;

import java.util.List;

/**
 * Listeners for the events of the media being played.
 */
public final class MediaEventListeners {

	/**
	 * Private and never called, so the holder itself cannot be created; only its nested interfaces
	 * are used.
	 */
	private MediaEventListeners() {
	}

	public interface BufferingListener {
		/**
		 * Takes a PlaybackState rather than a flag; PlayerModelExample passes IDLE here.
		 */
		void setBuffering(PlaybackState reason);
	}

	public interface LevelsListener {
		/**
		 * Gets the whole level list, with the active level passed beside it as an int.
		 */
		void setLevels(int activeLevel, List<LevelEntry> levels);
	}

	public interface SourcesListener {
		void setSources(List<LevelEntry> sources);
	}

	public interface ReadyListener {
		void setReady(boolean ready);
	}

	public interface IdleListener {
		void setIdle(PlaybackState state);
	}

	public interface PauseListener {
		void setPaused(PlaybackState state);
	}

	public interface PlayListener {
		void setPlaying(PlaybackState state);
	}

	public interface PlaylistItemListener {
		void setCurrentItem(int index, MediaItem item);
	}

	public interface PlaylistListener {
		void setPlaylist(List<MediaItem> items);
	}

	public interface AudioTracksListener {
		void setAudioTracks(List<AudioTrackInfo> tracks);
	}

	public interface BufferPercentListener {
		void setBufferPercent(int bufferPercent);
	}

	public interface QualityListener {
		void setQuality(QualityInfo quality);
	}

	public interface TimeListener {
		/**
		 * Position and duration arrive as longs; PlayerModelExample passes half the duration as
		 * the position.
		 */
		void setTime(long position, long duration);
	}

	public interface VolumeListener {
		void setVolume(int volume);
	}

	public interface CaptionsListener {
		void setCaptions(List<CaptionEntry> captions);
	}

	public interface LoopingListener {
		void setLooping(boolean looping);
	}

	public interface ControlsListener {
		void setControlsVisible(ControlsState state);
	}

	public interface SetupErrorListener {
	}

	public interface ErrorListener {
	}

	public interface AccessibilityListener {
	}

	public interface VisibilityListener {
	}
}
