/*
 * Paces requests with a timer whose interval is redrawn at random after each reported outcome: a
 * failure draws from the configured min-to-max range, and a success draws from zero to min. A
 * check passes once the current interval has elapsed and then restarts the timer. The timer starts
 * with a zero interval, and destroy discards it, so init must recreate it before the next check.
 */
package com.priratix.throttling;

import com.priratix.telemetry.Logger;
import com.priratix.util.IntervalTimer;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class RandomBackoffStrategy implements BackoffStrategyInterface {
    private String mStrategyIdentifier;
    private int mMinInterval;
    private int mMaxInterval;

    private Random random = new Random();

    @SuppressWarnings("unused")
    private RandomBackoffStrategy() {
    }

    public RandomBackoffStrategy(String networkName, int minInterval, int maxInterval) {
        this.mStrategyIdentifier = networkName + "_" + getClass().getSimpleName();
        this.mMaxInterval = maxInterval;
        this.mMinInterval = minInterval;
        this.mTimer = new IntervalTimer(mStrategyIdentifier + "Timer", 0, TimeUnit.SECONDS);
    }

    /**
     * The draw is inclusive: min 30 and max 60 give nextInt(31) + 30, that is, 30 to 60. max must
     * be at least min, or nextInt receives a non-positive bound and throws
     * IllegalArgumentException.
     */
    private long getRandomInterval(int min, int max) {
        return random.nextInt(max - min + 1) + min;
    }

    private IntervalTimer mTimer;

    @Override
    public void init() {
        Logger.d(mStrategyIdentifier + " - init");
        if (mTimer == null){
            this.mTimer = new IntervalTimer(mStrategyIdentifier + "Timer", 0, TimeUnit.SECONDS);
        }
        mTimer.reset();
    }

    @Override
    public boolean canSendRequest() {
        boolean intervalExceeded = mTimer.checkElapsed();
        Logger.d(mStrategyIdentifier + " - canSendRequest: " + intervalExceeded);
        if (intervalExceeded) {
            reset();
        }
        return intervalExceeded;
    }

    @Override
    public void requestSucceeded() {
        Logger.d(mStrategyIdentifier + " - requestSucceeded");
        decreaseBackoff();
    }

    @Override
    public void requestFailed() {
        Logger.d(mStrategyIdentifier + " - requestFailed");
        increaseBackoff();
    }

    @Override
    public void destroy() {
        Logger.d(mStrategyIdentifier + " - destroy");
        if (mTimer != null){
            mTimer = null;
        }
    }

    private void increaseBackoff() {
        if (mTimer != null) {
            long interval = getRandomInterval(mMinInterval, mMaxInterval);
            Logger.d(mStrategyIdentifier + " - increaseBackoff, set interval: " + interval);
            mTimer.setInterval(interval);
        }
    }

    private void decreaseBackoff() {
        if (mTimer != null) {
            // A success draws between 0 and mMinInterval, so the wait after a success is never
            // longer than the shortest wait after a failure.
            long interval = getRandomInterval(0, mMinInterval);
            Logger.d(mStrategyIdentifier + " - decreaseBackoff, set interval: " + interval);
            mTimer.setInterval(interval);
        }
    }

    private void reset() {
        if (mTimer != null) {
            Logger.d(mStrategyIdentifier + " - reset");
            mTimer.start();
        }
    }
}
