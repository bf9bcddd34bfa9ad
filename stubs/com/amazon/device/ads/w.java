// Stand-in for the Amazon Mobile Ads SDK's properties of a loaded ad.
package com.amazon.device.ads;

public class w {

    private final String adType;

    w(String adType) {
        this.adType = adType;
    }

    @Override
    public String toString() {
        return adType;
    }
}
