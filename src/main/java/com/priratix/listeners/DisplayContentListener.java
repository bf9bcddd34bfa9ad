/*
 * onWaterfallFinished is the one end signal for a run; onAdClosed may come for each ad before it.
 */
package com.priratix.listeners;

/**
 * Told by an InterstitialAdWaterfall how its run goes: status lines, each closed ad, and the end of
 * the run with the provider that played ("none" when nothing did).
 */
public interface DisplayContentListener {
    void onWaterfallFinished(String providerName, boolean success);

    void onStatusUpdate(String status);

    void onAdClosed();
}
