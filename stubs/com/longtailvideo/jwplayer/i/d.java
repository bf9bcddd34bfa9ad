// Stand-in for the JW Player SDK's ad impression event: a() is the ad tag shown.
package com.longtailvideo.jwplayer.i;

public class d {

    private final String tag;

    public d(String tag) {
        this.tag = tag;
    }

    public String a() {
        return tag;
    }
}
