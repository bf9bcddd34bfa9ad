// Stand-in for the Google Mobile Ads (AdMob) SDK's ad request, as AdMobBannerWrapper builds it.
package com.google.android.gms.ads;

public class AdRequest {

    /**
     * Error code reported when no ad fills the request.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
