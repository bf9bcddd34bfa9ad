/*
 * Pacing contract: init, poll canSendRequest, report each outcome, then destroy.
 */
package com.priratix.throttling;

public interface BackoffStrategyInterface {
    void init();

    boolean canSendRequest();

    void requestSucceeded();

    void requestFailed();

    void destroy();
}
