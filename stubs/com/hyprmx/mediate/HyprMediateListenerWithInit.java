// Stand-in for the HyprMX Mediate SDK's listener, as HyprMediateWrapper implements it. Calls
// arrive on the main looper.
package com.hyprmx.mediate;

public interface HyprMediateListenerWithInit {
    void hyprMediateInitializationComplete();

    void hyprMediateCanShowAd(boolean canShowAd);

    void hyprMediateRewardDelivered(HyprMediateReward hyprMediateReward);

    void hyprMediateErrorOccurred(HyprMediateError hyprMediateError);

    void hyprMediateStartedDisplaying();

    void hyprMediateFinishedDisplaying();
}
