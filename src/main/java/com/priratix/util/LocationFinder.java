/*
 * Picks the freshest cached fix among the enabled location providers without asking for a new one.
 * It reads each enabled provider's last known location from LocationManager and keeps the one with
 * the latest timestamp.
 */
package com.priratix.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.priratix.AppContext;
import com.priratix.telemetry.Logger;

/**
 * Finds the device's last known location from the LocationManager's providers.
 */
public class LocationFinder {

    private static LocationFinder instance;

    public static synchronized LocationFinder getInstance() {
        if (instance == null) {
            instance = new LocationFinder();
        }
        return instance;
    }

    /**
     * @return the newest last known location of the enabled providers, null when there is none or
     * location access is not granted
     */
    public Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        try {
            // getProviders(true) lists only enabled providers, so a disabled provider is skipped
            // even if it holds a newer cached fix.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // Compares fix times in epoch milliseconds. For example, a fix at 1000 and another
                // at 1500 give the one at 1500, and on a tie the first one seen is kept.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Without location permission the lookup throws SecurityException. It is logged, and
            // the best fix found before the failure is returned, which is null if the first
            // provider failed.
            Logger.e(e);
        }
        return best;
    }
}
