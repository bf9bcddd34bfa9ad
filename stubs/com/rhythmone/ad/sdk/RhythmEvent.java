// Stand-in for the RhythmOne SDK's ad events, as RhythmOneBannerWrapper listens for them.
package com.rhythmone.ad.sdk;

public enum RhythmEvent {
    AdLoaded,
    AdStarted,
    AdError,
    AdSkippableStateReturn,
    AdStopped,
    AdImpression,
    AdUserClose,
    AdClickThru,
    AdExpanded,
    AdUnExpanded,
    AdClosed,
    AdOpenedLandingPage,
    AdClosedLandingPage,
    AdOpenedExternalApp
}
