/*
 * The contract every interstitial or video network fulfils for the waterfall; VideoAdWrapper is
 * the shared implementation behind the SDK wrappers in this package.
 */
package com.priratix.offerwall.video;

/**
 * What InterstitialAdWaterfall asks of every interstitial or video network it tries.
 */
public interface AdNetworkWrapper {
    /**
     * Shows the loaded ad; the outcome comes back through the wrapper's AdEventListener.
     */
    void show();

    /**
     * Whether an ad is loaded; when none is, this may start a load.
     */
    boolean isAdAvailable();

    /**
     * In VideoAdWrapper this releases the SDK ad and the backoff strategy.
     */
    void destroy();

    /**
     * Called when the host resumes while this wrapper's ad was the last one shown.
     */
    void resume();

    /**
     * The provider name the waterfall's config uses for this network.
     */
    String getName();
}
