// Stand-in for the JW Player SDK's ad break: where it plays ("pre" before the content) and its ad source.
package com.longtailvideo.jwplayer.media.ads;

public class b_2 {

    private final String offset;
    private final a_2 source;

    public b_2(String offset, a_2 source) {
        this.offset = offset;
        this.source = source;
    }

    public String getOffset() {
        return offset;
    }

    public a_2 getSource() {
        return source;
    }
}
