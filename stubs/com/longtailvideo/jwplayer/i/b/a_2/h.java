// Stand-in for the JW Player SDK's ad impression listener: told when an ad starts showing.
// Calls arrive on the main looper.
package com.longtailvideo.jwplayer.i.b.a_2;

public interface h {
    void a(com.longtailvideo.jwplayer.i.d event);
}
