/*
 * Pass-through pacing used when a network has no config or an unrecognized strategy name. Every
 * check allows a request, and the other calls only log under the "<network>_NoBackoffStrategy"
 * identifier.
 */
package com.priratix.throttling;

import com.priratix.telemetry.Logger;

public class NoBackoffStrategy implements BackoffStrategyInterface {
    private String mStrategyIdentifier;

    @SuppressWarnings("unused")
    private NoBackoffStrategy() {
    }

    public NoBackoffStrategy(String networkName) {
        mStrategyIdentifier = networkName + "_" + getClass().getSimpleName();
    }

    @Override
    public void init() {
        Logger.d(mStrategyIdentifier + " - init, no-op");
    }

    @Override
    public boolean canSendRequest() {
        // There is no timer, so unlike the timed strategies this one still works after destroy.
        Logger.d(mStrategyIdentifier + " - canSendRequest: true");
        return true;
    }

    @Override
    public void requestSucceeded() {
        Logger.d(mStrategyIdentifier + " - requestSucceeded, no-op");
    }

    @Override
    public void requestFailed() {
        Logger.d(mStrategyIdentifier + " - requestFailed, no-op");
    }

    @Override
    public void destroy() {
        Logger.d(mStrategyIdentifier + " - destroy, no-op");
    }
}
