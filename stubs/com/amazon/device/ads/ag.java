// Stand-in for the Amazon Mobile Ads SDK's ad targeting options, as the Amazon wrappers build
// them: a(boolean) asks for location-based targeting.
package com.amazon.device.ads;

public class ag {

    private boolean geoLocation;

    public ag a(boolean enabled) {
        geoLocation = enabled;
        return this;
    }

    boolean geoLocation() {
        return geoLocation;
    }
}
