/*
 * Success carries only a count, not the tasks; failure carries the message and the status code.
 */
package com.priratix.callback;

/**
 * Receives the answer to a location update: the number of nearby work tasks, or the failure.
 */
public interface LocationCallback {
    void onSuccess(int nearbyTaskCount);

    void onFailure(String message, int statusCode);
}
