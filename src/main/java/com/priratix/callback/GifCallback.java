/*
 * The list is a raw List, so receivers cast its elements; MainActivity ignores the list entirely.
 */
package com.priratix.callback;

import java.util.List;

/**
 * Receives a list loaded from the network, or the failure with its status code.
 */
public interface GifCallback {
    void onSuccess(List list);

    void onFailure(String message, int statusCode);
}
