/*
 * Its one method makes it usable as a lambda or anonymous class.
 */
package com.priratix.callback;

/**
 * Called once the ad network metrics are written; the result is true when every write succeeded.
 */
public interface MetricsStoredCallback {
    void onMetricsStored(boolean result);
}
