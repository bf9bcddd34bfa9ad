// Stand-in for the JW Player SDK's setup error listener: told when the player cannot be set up, with the message.
// Calls arrive on the main looper.
package com.longtailvideo.jwplayer.i.b.b_2;

public interface ah {
    void a(String message);
}
