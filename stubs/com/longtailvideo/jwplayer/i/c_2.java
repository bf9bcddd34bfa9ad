// Stand-in for the JW Player SDK's ad complete event: a() is the ad tag that played to its end.
package com.longtailvideo.jwplayer.i;

public class c_2 {

    private final String tag;

    public c_2(String tag) {
        this.tag = tag;
    }

    public String a() {
        return tag;
    }
}
