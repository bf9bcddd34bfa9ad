// Stand-in for the JW Player SDK's ad request listener: told of each ad tag the player requests.
// Calls arrive on the main looper.
package com.longtailvideo.jwplayer.i.b.a_2;

public interface n {
    void a(com.longtailvideo.jwplayer.i.g event);
}
