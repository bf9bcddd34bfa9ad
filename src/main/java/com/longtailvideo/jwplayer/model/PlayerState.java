/*
 * Caches the latest player and media state: each listener callback overwrites one or two public
 * fields with the value it receives, and readers take volume, playback state, position, playlist,
 * tracks and levels from those fields. Nothing is checked or combined, so each field holds
 * whatever its most recent callback wrote.
 */
package com.longtailvideo.jwplayer.model;

import com.longtailvideo.jwplayer.core.ControlsState;
import com.longtailvideo.jwplayer.core.listeners.MediaEventListeners;
import com.longtailvideo.jwplayer.core.listeners.PlayerEventListeners;
import com.longtailvideo.jwplayer.media.items.MediaItem;
import com.longtailvideo.jwplayer.media.levels.LevelEntry;
import com.longtailvideo.jwplayer.media.text.CaptionEntry;
import com.longtailvideo.jwplayer.media.tracks.AudioTrackInfo;
import com.longtailvideo.jwplayer.media.tracks.QualityInfo;
import com.longtailvideo.jwplayer.settings.PlayerSettings;

import java.util.ArrayList;
import java.util.List;

public final class PlayerState implements PlayerEventListeners.ProgressListener,
		MediaEventListeners.BufferingListener, MediaEventListeners.LevelsListener,
		MediaEventListeners.SourcesListener, MediaEventListeners.ReadyListener,
		MediaEventListeners.IdleListener, MediaEventListeners.PauseListener,
		MediaEventListeners.PlayListener, MediaEventListeners.PlaylistItemListener,
		MediaEventListeners.PlaylistListener, MediaEventListeners.AudioTracksListener,
		MediaEventListeners.BufferPercentListener, MediaEventListeners.QualityListener,
		MediaEventListeners.TimeListener, MediaEventListeners.VolumeListener,
		MediaEventListeners.CaptionsListener, MediaEventListeners.LoopingListener,
		MediaEventListeners.ControlsListener {
	
	public int currentLevel;
	public QualityInfo currentQuality;
	/**
	 * Written by both setSources and setLevels, so it holds whichever list arrived last;
	 * setSources leaves currentLevel unchanged.
	 */
	public List<LevelEntry> levels;
	public List<AudioTrackInfo> audioTracks;
	public List<CaptionEntry> captions;
	public int currentIndex;
	/**
	 * Package-private, unlike the other fields; it changes together with currentIndex in
	 * setCurrentItem.
	 */
	MediaItem currentItem;
	public List<MediaItem> playlist;
	public int volume;
	public boolean looping;
	public boolean controlsVisible;
	public boolean ready;
	public PlaybackState state;
	/**
	 * setProgress and setTime both overwrite these, so they reflect the later of the two events.
	 */
	public long position, duration;
	public int bufferPercent;
	public boolean seeking;
	public PlayerSettings config;
	

	@Override
	public void setCurrentItem(int index, MediaItem item) {
		this.currentIndex = index;
		this.currentItem = item;
	}

	@Override
	public void setPlaylist(List<MediaItem> items) {
		// The caller's list is kept by reference, not copied, so later changes to it show here.
		this.playlist = items;
	}

	@Override
	public void setCaptions(List<CaptionEntry> captions) {
		this.captions = captions;
	}

	@Override
	public void setBufferPercent(int bufferPercent) {
		this.bufferPercent = bufferPercent;
	}

	@Override
	public void setAudioTracks(List<AudioTrackInfo> tracks) {
		this.audioTracks = tracks;
	}

	@Override
	public void setControlsVisible(ControlsState state) {
		// Keeps only the visibility flag; a null state would throw here.
		this.controlsVisible = state.isVisible();
	}

	@Override
	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	@Override
	public void setVolume(int volume) {
		this.volume = volume;
	}

	@Override
	public void setProgress(String mediaId, long mediaTime, long duration,
			int bufferProgress) {
		// mediaId and bufferProgress are not stored; bufferPercent changes only through
		// setBufferPercent.
		this.duration = duration;
		this.position = mediaTime;
	}

	@Override
	public void setTime(long position, long duration) {
		this.duration = duration;
		this.position = position;
	}

	@Override
	public void setSources(List<LevelEntry> sources) {
		this.levels = sources;
	}

	@Override
	public void setLevels(int activeLevel, List<LevelEntry> levels) {
		this.currentLevel = activeLevel;
		this.levels = levels;
	}

	@Override
	public void setQuality(QualityInfo quality) {
		this.currentQuality = quality;
	}

	@Override
	public void setReady(boolean ready) {
		this.ready = ready;
	}

	@Override
	public void setIdle(PlaybackState state) {
		// Stores IDLE whatever argument is passed; the paused, playing and buffering callbacks
		// likewise each store their own fixed constant.
		this.state = PlaybackState.IDLE;
	}

	@Override
	public void setPaused(PlaybackState state) {
		this.state = PlaybackState.PAUSED;
	}

	@Override
	public void setPlaying(PlaybackState state) {
		this.state = PlaybackState.PLAYING;
	}

	@Override
	public void setBuffering(PlaybackState reason) {
		this.state = PlaybackState.BUFFERING;
	}

	/**
	 * An ArrayList created holding exactly the given item, which also keeps that item and the
	 * owning PlayerState in fields.
	 */
	static final class SingleItemList extends ArrayList<MediaItem> {
		final PlayerState playerState;
		final MediaItem item;

		SingleItemList(PlayerState playerState, MediaItem item) {
			super();
			this.playerState = playerState;
			this.item = item;
			add(item);
		}
	}
}
