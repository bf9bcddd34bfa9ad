// Stand-in for the JW Player SDK's ad request event: a() is the ad tag requested.
package com.longtailvideo.jwplayer.i;

public class g {

    private final String tag;

    public g(String tag) {
        this.tag = tag;
    }

    public String a() {
        return tag;
    }
}
