/*
 * Returns the great-circle distance in miles between two points given in degrees. It uses the
 * haversine formula on a sphere of radius 3958.75 miles.
 */
package com.priratix.util;

public class GeoUtils {

    public static double distanceMiles(double lat1, double lon1, double lat2, double lon2) {
        double R = 3958.75; // 6371 km == 3958.75 miles

        double distLat = Math.toRadians(lat2-lat1);
        double distLon = Math.toRadians(lon2-lon1);

        // Worked example for two points one degree of latitude apart on the same meridian: a is
        // about 7.6e-5, c is about 0.01745 radians, and the result is about 69.1 miles.
        double a = Math.sin(distLat/2) * Math.sin(distLat/2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(distLon/2) * Math.sin(distLon/2);

        double c = 2 * Math.atan2( Math.sqrt(a), Math.sqrt(1-a) ); // great circle distance in radians
        return R * c; // distance in miles
    }
}
