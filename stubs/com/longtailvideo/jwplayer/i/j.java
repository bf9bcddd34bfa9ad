// Stand-in for the JW Player SDK's ad time event: a() is the ad's duration and b() its position, in seconds.
package com.longtailvideo.jwplayer.i;

public class j {

    private final double duration;
    private final double position;

    public j(double duration, double position) {
        this.duration = duration;
        this.position = position;
    }

    public double a() {
        return duration;
    }

    public double b() {
        return position;
    }
}
