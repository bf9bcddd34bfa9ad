// Stand-in for the JW Player SDK's error listener: told of a playback error.
// Calls arrive on the main looper.
package com.longtailvideo.jwplayer.i.b.b_2;

public interface n {
    void a(com.longtailvideo.jwplayer.i.n error);
}
