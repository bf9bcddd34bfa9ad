// Stand-in for the Amazon Mobile Ads SDK's ad sizes: a is the 320x50 banner.
package com.amazon.device.ads;

public class ad {

    public static final ad a = new ad(320, 50);

    private final int width;
    private final int height;

    private ad(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
