/*
 * Randomized banner pacing in which failures shift the whole random range up by a fixed step
 * instead of widening it. Intervals are drawn uniformly within the range. A check passes once the
 * timer's interval has elapsed and then restarts the timer, and each reported outcome draws a new
 * interval. Unlike the plain random strategy, the first interval is also drawn from the range
 * rather than starting at zero.
 */
package com.priratix.throttling;

import com.priratix.telemetry.Logger;
import com.priratix.util.IntervalTimer;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class RandomBannerBackoffStrategy implements BackoffStrategyInterface {
    private String mStrategyIdentifier;
    private int mMinInterval;
    private int mMaxInterval;
    private int mStepInterval;

    private Random random = new Random();

    @SuppressWarnings("unused")
    private RandomBannerBackoffStrategy() {
    }

    public RandomBannerBackoffStrategy(String networkName, int minInterval, int maxInterval, int stepInterval) {
        this.mStrategyIdentifier = networkName + "_" + getClass().getSimpleName();
        // The minimum is raised to 30, and the maximum to at least the minimum.
        if (minInterval < 30) {
            minInterval = 30;
        }
        this.mMaxInterval = Math.max(maxInterval, minInterval);
        this.mMinInterval = minInterval;
        this.mStepInterval = stepInterval;
        // This is drawn after the bounds are fixed, because getRandomInterval reads both fields.
        long initialInterval = getRandomInterval(0);
        mTimer = new IntervalTimer(mStrategyIdentifier + "Timer", initialInterval, TimeUnit.SECONDS);
    }

    /**
     * The offset moves both ends by the same amount, keeping the width at mMaxInterval -
     * mMinInterval. With the values BannerNetworkThrottle passes (30 and 300) and a step of 1800,
     * a success draws from 30 to 300 and a failure draws from 1830 to 2100.
     */
    private long getRandomInterval(int backoff) {
        int max = mMaxInterval + backoff;
        int min = mMinInterval + backoff;
        return random.nextInt(max - min + 1) + min;
    }

    private IntervalTimer mTimer;

    @Override
    public void init() {
        Logger.d(mStrategyIdentifier + " - init");
        if (mTimer == null){
            long initialInterval = getRandomInterval(0);
            mTimer = new IntervalTimer(mStrategyIdentifier + "Timer", initialInterval, TimeUnit.SECONDS);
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
            // Each failure redraws from the shifted range instead of adding to the previous
            // interval, so repeated failures do not keep growing the wait.
            long interval = getRandomInterval(mStepInterval);
            Logger.d(mStrategyIdentifier + " - increaseBackoff, set interval: " + interval);
            mTimer.setInterval(interval);
        }
    }

    private void decreaseBackoff() {
        if (mTimer != null) {
            long interval = getRandomInterval(0);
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
