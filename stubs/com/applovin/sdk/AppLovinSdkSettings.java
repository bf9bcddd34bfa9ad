// Stand-in for the AppLovin SDK's settings, as the AppLovin wrappers use them.
package com.applovin.sdk;

public class AppLovinSdkSettings {

    private boolean testAdsEnabled;

    public void setTestAdsEnabled(boolean testAdsEnabled) {
        this.testAdsEnabled = testAdsEnabled;
    }

    public boolean isTestAdsEnabled() {
        return testAdsEnabled;
    }
}
