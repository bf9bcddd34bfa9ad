// Stand-in for the JW Player SDK's before-play listener: told just before playback starts.
// Calls arrive on the main looper.
package com.longtailvideo.jwplayer.i.b.a_2;

public interface v {
    void a();
}
