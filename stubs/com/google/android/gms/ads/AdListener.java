// Stand-in for the Google Mobile Ads (AdMob) SDK's ad listener, as AdMobBannerWrapper extends it.
// Calls arrive on the main looper; each does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
