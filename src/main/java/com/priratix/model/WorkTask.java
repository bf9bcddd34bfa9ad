/*
 * Gson-mapped task that extends BaseTask with a product name, address, city and coordinates, and
 * reports whether it has a usable location.
 */
package com.priratix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WorkTask extends BaseTask implements Serializable {

    @SerializedName("productName")
    private String productName;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("address")
    private String address;
    @SerializedName("city")
    private String city;

    public String getProductName() {
        return productName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() { return city; }

    @Override
    public boolean hasLocation() {
        return latitude != 0 && longitude != 0;
    }
}
