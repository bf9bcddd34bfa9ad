// Stand-in for the JW Player SDK's player view, letter-named as JWPlayerWrapper calls it: a plain
// view. setup(config) takes the playlist, a(listener) adds a listener of any of the kinds below,
// a(item) loads a playlist item, a() plays it, b() stops and c() destroys. On play the preroll
// ad break's tags are tried in order: each tag is requested and fills after a short delay unless a
// test sets standins.AdStandIns for "JWPlayer" to no fill; a filled ad shows, reports its time and
// completes. When no tag fills, the content plays (first frame, then complete). A test's show
// failure switch for "JWPlayer" makes the ad end in a player error.
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.longtailvideo.jwplayer.media.ads.b_2;
import com.longtailvideo.jwplayer.media.f.d;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import standins.AdStandIns;

public class a_2 extends FrameLayout {

    private static final String NETWORK = "JWPlayer";

    private final List<Object> listeners = new ArrayList<>();
    private Object token = new Object();
    private com.longtailvideo.jwplayer.e.a_2 config;
    private d item;
    private boolean playing;

    public a_2(Context context) {
        super(context);
    }

    public void a(com.longtailvideo.jwplayer.i.b.a_2.n listener) {
        add(listener);
    }

    public void a(com.longtailvideo.jwplayer.i.b.a_2.h listener) {
        add(listener);
    }

    public void a(com.longtailvideo.jwplayer.i.b.a_2.e listener) {
        add(listener);
    }

    public void a(com.longtailvideo.jwplayer.i.b.a_2.f listener) {
        add(listener);
    }

    public void a(com.longtailvideo.jwplayer.i.b.a_2.v listener) {
        add(listener);
    }

    public void a(com.longtailvideo.jwplayer.i.b.a_2.t listener) {
        add(listener);
    }

    public void a(com.longtailvideo.jwplayer.i.b.b_2.i listener) {
        add(listener);
    }

    public void a(com.longtailvideo.jwplayer.i.b.b_2.o listener) {
        add(listener);
    }

    public void a(com.longtailvideo.jwplayer.i.b.b_2.n listener) {
        add(listener);
    }

    public void a(com.longtailvideo.jwplayer.i.b.b_2.ah listener) {
        add(listener);
    }

    private synchronized void add(Object listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * A config without a playlist is a setup error. The first item is loaded, and played at once
     * when the config says autostart.
     */
    public void setup(com.longtailvideo.jwplayer.e.a_2 config) {
        if (config == null || config.getPlaylist().isEmpty()) {
            each(com.longtailvideo.jwplayer.i.b.b_2.ah.class, listener -> listener.a("The playlist is empty"));
            return;
        }
        this.config = config;
        this.item = config.getPlaylist().get(0);
        if (config.getAutostart()) {
            a();
        }
    }

    public void a(d item) {
        b();
        this.item = item;
    }

    public void a() {
        if (playing) {
            return;
        }
        if (item == null) {
            each(com.longtailvideo.jwplayer.i.b.b_2.n.class, listener -> listener.a(new com.longtailvideo.jwplayer.i.n("Nothing to play")));
            return;
        }
        playing = true;
        each(com.longtailvideo.jwplayer.i.b.a_2.v.class, listener -> listener.a());
        List<String> tags = new ArrayList<>();
        for (b_2 adBreak : item.getAdSchedule()) {
            if ("pre".equals(adBreak.getOffset())) {
                tags.addAll(adBreak.getSource().getTags());
            }
        }
        tryTag(tags, 0);
    }

    private void tryTag(final List<String> tags, final int index) {
        if (index >= tags.size()) {
            playContent();
            return;
        }
        final String tag = tags.get(index);
        each(com.longtailvideo.jwplayer.i.b.a_2.n.class, listener -> listener.a(new com.longtailvideo.jwplayer.i.g(tag)));
        AdStandIns.load(NETWORK, token, () -> playAd(tag), () -> {
            each(com.longtailvideo.jwplayer.i.b.a_2.f.class, listener -> listener.a(tag, "No ad for the tag"));
            tryTag(tags, index + 1);
        });
    }

    private void playAd(final String tag) {
        final double durationSeconds = AdStandIns.videoLengthMillis / 1000.0;
        AdStandIns.play(NETWORK, token, new AdStandIns.Playback() {
            @Override
            public void started() {
                each(com.longtailvideo.jwplayer.i.b.a_2.h.class, listener -> listener.a(new com.longtailvideo.jwplayer.i.d(tag)));
            }

            @Override
            public void progress(int percent) {
                each(com.longtailvideo.jwplayer.i.b.a_2.t.class, listener -> listener.a(new com.longtailvideo.jwplayer.i.j(durationSeconds, durationSeconds * percent / 100)));
            }

            @Override
            public void ended() {
                each(com.longtailvideo.jwplayer.i.b.a_2.e.class, listener -> listener.a(new com.longtailvideo.jwplayer.i.c_2(tag)));
                playContent();
            }

            @Override
            public void failed(String reason) {
                playing = false;
                each(com.longtailvideo.jwplayer.i.b.b_2.n.class, listener -> listener.a(new com.longtailvideo.jwplayer.i.n(reason)));
            }
        });
    }

    /**
     * Listeners may stop the player; nothing follows a stop.
     */
    private void playContent() {
        if (!playing) {
            return;
        }
        final long startedAt = SystemClock.uptimeMillis();
        AdStandIns.post(token, () -> {
            each(com.longtailvideo.jwplayer.i.b.b_2.o.class, listener -> listener.a((int) (SystemClock.uptimeMillis() - startedAt)));
            AdStandIns.post(token, () -> {
                playing = false;
                each(com.longtailvideo.jwplayer.i.b.b_2.i.class, listener -> listener.a());
            }, AdStandIns.videoLengthMillis);
        }, AdStandIns.loadDelayMillis);
    }

    /**
     * Stops playback; what was still to come is dropped.
     */
    public void b() {
        AdStandIns.cancel(token);
        token = new Object();
        playing = false;
    }

    public void c() {
        b();
        synchronized (this) {
            listeners.clear();
        }
        config = null;
        item = null;
    }

    /**
     * Runs the action for each listener of the kind, on the main looper.
     */
    private <T> void each(final Class<T> kind, final Consumer<T> action) {
        final Object current = token;
        AdStandIns.post(current, () -> {
            List<Object> snapshot;
            synchronized (this) {
                snapshot = new ArrayList<>(listeners);
            }
            for (Object listener : snapshot) {
                if (kind.isInstance(listener) && current == token) {
                    action.accept(kind.cast(listener));
                }
            }
        }, 0);
    }
}
