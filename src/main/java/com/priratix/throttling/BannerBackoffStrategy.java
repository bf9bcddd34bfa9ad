/*
 * Gates banner requests with a single timer. A request is allowed once the current interval has
 * elapsed, and each allowed check restarts the timer. A failure switches the interval to the
 * configured step, and a success switches it back to 30, so the longer wait stays in force until a
 * later success. destroy drops the timer, so init must run before canSendRequest is used again.
 */
package com.priratix.throttling;

import com.priratix.telemetry.Logger;
import com.priratix.util.IntervalTimer;

import java.util.concurrent.TimeUnit;

public class BannerBackoffStrategy implements BackoffStrategyInterface {
    private String mStrategyIdentifier;
    private long mStepInterval;

    @SuppressWarnings("unused")
    private BannerBackoffStrategy() {
    }

    public BannerBackoffStrategy(String networkName, long stepInterval) {
        // The identifier prefixes every log line and names the timer; for example, network "foo"
        // gives "foo_BannerBackoffStrategy".
        this.mStrategyIdentifier = networkName + "_" + getClass().getSimpleName();
        this.mStepInterval = stepInterval;
        this.mTimer = new IntervalTimer(mStrategyIdentifier + "Timer", 30, TimeUnit.SECONDS);
    }

    private IntervalTimer mTimer;

    @Override
    public void init() {
        Logger.d(mStrategyIdentifier + " - init");
        if (mTimer == null){
            this.mTimer = new IntervalTimer(mStrategyIdentifier + "Timer", 30, TimeUnit.SECONDS);
        }
        mTimer.reset();
    }

    @Override
    public boolean canSendRequest() {
        // The timer is restarted only when the interval has elapsed, so a refused check does not
        // push back the next allowed time.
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
        Logger.d(mStrategyIdentifier + " - increaseBackoff, set interval: " + mStepInterval);
        if (mTimer != null) {
            mTimer.setInterval(mStepInterval);
        }
    }

    private void decreaseBackoff() {
        Logger.d(mStrategyIdentifier + " - decreaseBackoff");
        if (mTimer != null) {
            mTimer.setInterval(30);
        }
    }

    private void reset() {
        Logger.d(mStrategyIdentifier + " - reset");
        if (mTimer != null) {
            mTimer.start();
        }
    }
}
