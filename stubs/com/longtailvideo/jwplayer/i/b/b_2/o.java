// Stand-in for the JW Player SDK's first frame listener: told when the content's first frame shows, with the load time in milliseconds.
// Calls arrive on the main looper.
package com.longtailvideo.jwplayer.i.b.b_2;

public interface o {
    void a(int loadTime);
}
