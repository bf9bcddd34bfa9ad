/*
 * Same shape as RequestCallback, for operations whose success carries no data.
 */
package com.priratix.callback;

/**
 * Receives success without a value, or the failure with its status code.
 */
public interface VoidCallback {
    void onSuccess();

    void onFailure(String message, int statusCode);
}
