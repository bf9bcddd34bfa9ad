/*
 * Measures whether a configured interval has passed since start(), using the monotonic
 * SystemClock.elapsedRealtime clock, and logs every call under the given tag. Callers start the
 * timer, then poll checkElapsed; reset sets the start back to zero, so later checks measure from
 * device boot.
 */
package com.priratix.util;

import android.os.SystemClock;

import com.priratix.telemetry.Logger;

import java.util.concurrent.TimeUnit;

public class IntervalTimer {

    private final String tag;
    private final TimeUnit unit;

    private long intervalMillis;
    private long startTime = 0;
    long elapsedTime;
    boolean isElapsed;

    public IntervalTimer(String tag, long interval, TimeUnit unit) {
        this.tag = tag;
        this.unit = unit;
        // Stored in milliseconds; setInterval reuses the constructor's unit, so an interval of 5
        // with SECONDS becomes 5000.
        this.intervalMillis = TimeUnit.MILLISECONDS.convert(interval, unit);
    }

    public void start() {
        Logger.d(tag + " - start");
        startTime = SystemClock.elapsedRealtime();
    }

    public void reset() {
        Logger.d(tag + " - reset");
        startTime = 0;
    }

    public void setInterval(long interval) {
        Logger.d(tag + " - setInterval: " + interval + " " + unit.toString());
        intervalMillis = TimeUnit.MILLISECONDS.convert(interval, unit);
    }

    public boolean checkElapsed() {
        elapsedTime = SystemClock.elapsedRealtime() - startTime;
        // The comparison is strict: after exactly 5000 ms of a 5000 ms interval the interval has
        // not yet elapsed. The result and the elapsed time stay in these fields until the next
        // check.
        isElapsed = elapsedTime > intervalMillis;
        Logger.d(tag + " - elapsed: " + isElapsed + ", timeSince: " + elapsedTime + ", interval: " + intervalMillis);
        return isElapsed;
    }

}
