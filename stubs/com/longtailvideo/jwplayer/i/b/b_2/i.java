// Stand-in for the JW Player SDK's complete listener: told when the playlist item has played to its end.
// Calls arrive on the main looper.
package com.longtailvideo.jwplayer.i.b.b_2;

public interface i {
    void a();
}
