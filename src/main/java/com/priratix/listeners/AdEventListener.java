/*
 * Every method identifies the ad only by provider name, plus a percentage for progress. A listener
 * serving several wrappers must therefore key any per-provider state on that name.
 */
package com.priratix.listeners;

/**
 * Receives what an ad network wrapper does with its ads: loading, skipped loads, load results and
 * the playback of a shown ad. Every call carries the provider name the waterfall's config uses.
 */
public interface AdEventListener {
    void onAdStarted(String providerName);

    void onAdProgress(String providerName, int percentComplete);

    void onAdFinished(String providerName);

    void onAdFailure(String providerName);

    void onLoadingAd(String providerName);

    void onLoadAdFinished(String providerName);

    void onLoadAdFailure(String providerName);

    void onLoadSkipped(String providerName);
}
