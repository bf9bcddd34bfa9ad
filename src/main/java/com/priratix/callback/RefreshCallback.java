/*
 * It carries no result, so listeners read the refreshed state from elsewhere.
 */
package com.priratix.callback;

/**
 * Called once a user refresh has finished, whether or not it succeeded.
 */
public interface RefreshCallback {
    void onRefreshed();
}
