// Stand-in for the JW Player SDK's ad time listener: told of an ad's progress.
// Calls arrive on the main looper.
package com.longtailvideo.jwplayer.i.b.a_2;

public interface t {
    void a(com.longtailvideo.jwplayer.i.j event);
}
