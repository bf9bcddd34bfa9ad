// Stand-in for the AppLovin SDK's ad sizes, as the AppLovin wrappers use them.
package com.applovin.sdk;

public class AppLovinAdSize {

    public static final AppLovinAdSize BANNER = new AppLovinAdSize(320, 50);
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize(-1, -1);

    private final int width;
    private final int height;

    private AppLovinAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Width in dp, -1 for full screen.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Height in dp, -1 for full screen.
     */
    public int getHeight() {
        return height;
    }
}
