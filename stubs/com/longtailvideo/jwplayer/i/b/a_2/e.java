// Stand-in for the JW Player SDK's ad complete listener: told when an ad plays to its end.
// Calls arrive on the main looper.
package com.longtailvideo.jwplayer.i.b.a_2;

public interface e {
    void a(com.longtailvideo.jwplayer.i.c_2 event);
}
