// Stand-in for the JW Player SDK's player error event: a() is its message.
package com.longtailvideo.jwplayer.i;

public class n {

    private final String message;

    public n(String message) {
        this.message = message;
    }

    public String a() {
        return message;
    }
}
