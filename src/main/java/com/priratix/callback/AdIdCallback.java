/*
 * Sends one call per lookup, so receivers must check adInfo for null before reading the id.
 */
package com.priratix.callback;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Receives the advertising id info once it is looked up; the info is null when the lookup failed.
 */
public interface AdIdCallback {
    void onAdvertisingInfo(AdvertisingIdClient.Info adInfo);
}
