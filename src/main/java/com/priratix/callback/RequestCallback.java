/*
 * NetworkApi.submitRequest calls one of these per request and passes the ParseException code as
 * statusCode on failure.
 */
package com.priratix.callback;

/**
 * Receives the result of a task request submission.
 */
public interface RequestCallback {
    void onSuccess();

    void onFailure(String message, int statusCode);
}
