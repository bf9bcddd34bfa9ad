/*
 * Each event carries only the network name, so one callback can serve several wrappers and tell
 * them apart by that name.
 */
package com.priratix.ads;

/**
 * Receives the load and click events of a banner wrapper, each with the wrapper's network name.
 */
public interface BannerAdCallback {
    void onAdRequested(String networkName);

    void onAdLoaded(String networkName);

    void onAdFailed(String networkName);

    void onAdClicked(String networkName);
}
