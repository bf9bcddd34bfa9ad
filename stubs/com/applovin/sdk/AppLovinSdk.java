// Stand-in for the AppLovin SDK's entry point, as the AppLovin banner and interstitial wrappers
// use it.
package com.applovin.sdk;

import android.content.Context;

/**
 * One SDK per process, holding its settings and its ad service.
 */
public class AppLovinSdk {

    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinAdService adService = new AppLovinAdService();
    private boolean initialized;

    private AppLovinSdk() {
    }

    public static synchronized void initializeSdk(Context context) {
        getInstance(context).initialized = true;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("No context given");
        }
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
