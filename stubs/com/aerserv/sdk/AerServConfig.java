// Stand-in for the AerServ SDK's placement config, as AerServBannerWrapper builds it.
package com.aerserv.sdk;

import android.content.Context;

/**
 * Holds the context, placement and event listener a banner reads back.
 */
public class AerServConfig {

    private final Context context;
    private final String placement;
    private AerServEventListener eventListener;

    public AerServConfig(Context context, String placement) {
        this.context = context;
        this.placement = placement;
    }

    public AerServConfig setEventListener(AerServEventListener eventListener) {
        this.eventListener = eventListener;
        return this;
    }

    public String getPlacement() {
        return placement;
    }

    AerServEventListener getEventListener() {
        return eventListener;
    }
}
