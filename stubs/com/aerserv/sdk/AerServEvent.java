// Stand-in for the AerServ SDK's banner events, as AerServBannerWrapper's listener tells them
// apart.
package com.aerserv.sdk;

public enum AerServEvent {
    AD_LOADED,
    AD_FAILED,
    AD_IMPRESSION,
    AD_CLICKED
}
