/*
 * Generic over the result; NetworkApi.fetchLoginToken uses it with String to deliver a session
 * token.
 */
package com.priratix.callback;

/**
 * Receives a resolved value, or the failure with its status code.
 */
public interface ResolvedTagListener<T> {
    void onSuccess(T result);

    void onFailure(String message, int statusCode);
}
