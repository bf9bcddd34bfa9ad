/*
 * Grants network and location permissions on the application's Robolectric shadow, then runs the
 * real startup.
 */
package com.priratix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

/**
 * Robolectric's stand-in for the device's permission grants: the granted permissions are in place
 * before the real PriratixApplication starts Parse.
 */
public class TestPriratixApplication extends PriratixApplication {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Moving this above the grants would let startup run before they exist.
        super.onCreate();
    }
}
