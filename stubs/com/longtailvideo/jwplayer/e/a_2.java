// Stand-in for the JW Player SDK's player config, built with a_3: a(playlist), a(autostart), a() builds.
package com.longtailvideo.jwplayer.e;

import com.longtailvideo.jwplayer.media.f.d;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    private final List<d> playlist;
    private final boolean autostart;

    private a_2(List<d> playlist, boolean autostart) {
        this.playlist = playlist;
        this.autostart = autostart;
    }

    public List<d> getPlaylist() {
        return playlist;
    }

    public boolean getAutostart() {
        return autostart;
    }

    public static class a_3 {

        private List<d> playlist = new ArrayList<>();
        private boolean autostart;

        public a_3 a(List<d> playlist) {
            this.playlist = new ArrayList<>(playlist);
            return this;
        }

        public a_3 a(boolean autostart) {
            this.autostart = autostart;
            return this;
        }

        public a_2 a() {
            return new a_2(playlist, autostart);
        }
    }
}
