// Stand-in for the JW Player SDK's ad error listener: told of an ad tag that brought no ad, with the message.
// Calls arrive on the main looper.
package com.longtailvideo.jwplayer.i.b.a_2;

public interface f {
    void a(String tag, String message);
}
