/*
 * Builds a player model from a PlayerState, a SkinApplier and a caller's MediaLoader, all sharing
 * one PlayerSettings and one ScriptBridge. The constructor does the wiring: it hands the settings
 * to the state, the skins and the loader's provider, and gives the skins and the loader the
 * bridge. PageBridge and QueueLoader record what they receive so a caller can inspect it
 * afterwards. playFirst then pushes a fixed sequence of playback events into the state, in the
 * order a real playback sends them.
 */
package com.priratix.examples;

import android.content.Context;

import com.longtailvideo.jwplayer.core.listeners.UrlOpener;
import com.longtailvideo.jwplayer.media.items.MediaItem;
import com.longtailvideo.jwplayer.media.items.MediaSource;
import com.longtailvideo.jwplayer.model.PlaybackState;
import com.longtailvideo.jwplayer.model.PlayerState;
import com.longtailvideo.jwplayer.model.ScriptBridge;
import com.longtailvideo.jwplayer.model.SkinApplier;
import com.longtailvideo.jwplayer.model.intents.IntentLauncher;
import com.longtailvideo.jwplayer.model.loader.MediaLoader;
import com.longtailvideo.jwplayer.settings.PlayerSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Example: the player's part around the video player model. It hands in the ScriptBridge the
 * page runs on and the MediaLoader that plays media, feeds PlayerState the events of a playback,
 * applies skins through SkinApplier and opens URLs through IntentLauncher.
 */
public final class PlayerModelExample {

    /** The page the player runs in: it keeps the scripts it is asked to run and its readiness. */
    public static class PageBridge implements ScriptBridge {
        /**
         * Holds the evaluated scripts and the reported errors together in call order; an error is
         * stored as "error type: message", and its exception is dropped.
         */
        public final List<String> scripts = new ArrayList<>();
        public boolean ready;

        @Override
        public void evaluate(String script) {
            scripts.add(script);
        }

        @Override
        public void setPlacement(String id, int zIndex, float x, float y) {
        }

        @Override
        public void setDimensions(String id, float width, float height) {
        }

        @Override
        public void setReady(boolean ready) {
            this.ready = ready;
        }

        @Override
        public void reportError(String type, String message, Exception exception) {
            scripts.add("error " + type + ": " + message);
        }
    }

    /** A provider that keeps the sources it is handed instead of decoding them. */
    public static class QueueLoader extends MediaLoader {
        /**
         * Items stay in arrival order and are never removed.
         */
        public final List<MediaSource> queue = new ArrayList<>();

        @Override
        public boolean loadItem(MediaSource item) {
            // ArrayList.add always returns true, so every item counts as loaded, duplicates
            // included.
            return queue.add(item);
        }

        @Override
        public long getPosition() {
            // The position and duration are always 0, whatever has been queued.
            return 0;
        }

        @Override
        public long getDuration() {
            return 0;
        }
    }

    public final PlayerState state = new PlayerState();
    public final SkinApplier skins = new SkinApplier();
    public final MediaLoader loader;
    public final UrlOpener urlOpener;

    public PlayerModelExample(Context context, PlayerSettings settings, ScriptBridge bridge,
            MediaLoader loader) {
        state.config = settings;
        skins.context = context;
        skins.bridge = bridge;
        // A fresh latch with a count of one is handed to the skins before setConfig runs.
        skins.ready = new CountDownLatch(1);
        skins.setConfig(settings);
        this.loader = loader;
        loader.bridge = bridge;
        loader.setProvider(settings);
        urlOpener = new IntentLauncher(context);
    }

    /**
     * The events a playback of the playlist's first item sends, from setup until the viewer
     * pauses it halfway.
     */
    public void playFirst(List<MediaItem> playlist, long duration) {
        state.setPlaylist(playlist);
        // Throws IndexOutOfBoundsException on an empty playlist, because item 0 is read without a
        // check.
        state.setCurrentItem(0, playlist.get(0));
        state.setReady(true);
        state.setBuffering(PlaybackState.IDLE);
        state.setPlaying(PlaybackState.BUFFERING);
        state.setBufferPercent(40);
        // With a duration of 60000, this reports media time 15000 at a buffer of 40, then time
        // 30000, the halfway point, before the pause.
        state.setProgress("media-0", duration / 4, duration, 40);
        state.setTime(duration / 2, duration);
        state.setPaused(PlaybackState.PLAYING);
    }
}
