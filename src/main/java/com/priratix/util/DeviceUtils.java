/*
 * Static helpers that read device, Wi-Fi, carrier and build details from Android system services
 * and Build constants. One instance method fetches the advertising id on a new thread and reports
 * it to a callback. The Wi-Fi helpers share getWifiInfo, which asks WifiManager for fresh
 * connection info on every call. All service lookups go through AppContext's context.
 */
package com.priratix.util;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.priratix.AppContext;
import com.priratix.PriratixApplication;
import com.priratix.callback.AdIdCallback;
import com.priratix.telemetry.Logger;

import java.net.URLEncoder;

/**
 * Get device info
 * TODO: A lot of this stuff with regards to network requires manifest permission.
 */
public class DeviceUtils {
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Avoids repeating the brand when the model already begins with it; startsWith is
     * case-sensitive. Manufacturer "Samsung" with model "Samsung SM-G9" gives "Samsung SM-G9".
     * Manufacturer "samsung" with model "SM-G9" also gives "Samsung SM-G9".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static boolean isWifiConnected() {
        Context context = AppContext.getContext().getApplicationContext();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        boolean isConnected = false;
        // The disabled and disabling states match no case and leave the result false. An enabled
        // or enabling radio counts as connected only when the supplicant has completed.
        switch (wifiManager.getWifiState()) {
            case WifiManager.WIFI_STATE_ENABLING:
            case WifiManager.WIFI_STATE_ENABLED:
                isConnected = getWifiInfo().getSupplicantState() == SupplicantState.COMPLETED;
                break;
            case WifiManager.WIFI_STATE_UNKNOWN:
                // unknown state still counts as connected when an SSID is available
                isConnected = getWifiSsid() != null;
                break;
        }

        return isConnected;
    }

    public static String getWifiSsid() {
        String ssid = null;

        WifiInfo wifiInfo = getWifiInfo();
        ssid = wifiInfo.getSSID();
        // The unknown-SSID placeholder becomes null. A quoted name such as "Home" with its quotes
        // is returned as Home. A one-character or unquoted SSID is returned unchanged.
        if (ssid != null) {
            if (ssid.equals(WifiManager.UNKNOWN_SSID)) {
                ssid = null;
            } else if (ssid.length() >= 2) {
                char first = ssid.charAt(0);
                char last = ssid.charAt(ssid.length() - 1);
                // Remove quotes.
                if (first == '"' && last == '"') {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
            }
        }
        return ssid;
    }

    public static String getWifiMacAddress() {
        WifiInfo wifiInfo = getWifiInfo();
        String macAddress = wifiInfo.getMacAddress();
        // Any address containing five zero octets yields null. For example, 02:00:00:00:00:00
        // returns null.
        if (macAddress != null && macAddress.contains("00:00:00:00:00")) {
            return null;
        } else {
            return macAddress;
        }
    }

    private static WifiInfo getWifiInfo() {
        Context context = AppContext.getContext().getApplicationContext();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }

    public static String getCarrierName() {
        Context context = AppContext.getContext();
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperatorName();
    }

    /**
     * Null or empty input gives an empty string. Only the first character is changed, so "lG"
     * becomes "LG".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Always returns this fixed constant, not Build.VERSION.SDK_INT.
     */
    public static int getSdkVersionCode() {
        return 148;
    }

    /** generate user agent string */
    public static String getUserAgent() {
        // Builds a Dalvik-style agent such as "Dalvik/2.1.0 (Linux; U; Android 9; Pixel 3
        // Build/PQ3A)". The result is URL-encoded, so spaces become plus signs and semicolons
        // become %3B. Callers get the encoded form, or an empty string if encoding fails.
        StringBuilder userAgent = new StringBuilder(64);
        userAgent.append("Dalvik/");
        userAgent.append(System.getProperty("java.vm.version")); // such as 1.1.0
        userAgent.append(" (Linux; U; Android ");

        String version = Build.VERSION.RELEASE; // "1.0" or "3.4b5"
        userAgent.append(version.length() > 0 ? version : "1.0");

        // add the model for the release build
        if ("REL".equals(Build.VERSION.CODENAME)) {
            String model = Build.MODEL;
            if (model.length() > 0) {
                userAgent.append("; ");
                userAgent.append(model);
            }
        }
        String id = Build.ID; // "MASTER" or "M4-rc20"
        if (id.length() > 0) {
            userAgent.append(" Build/");
            userAgent.append(id);
        }
        userAgent.append(")");

        try {
            return URLEncoder.encode(userAgent.toString(), "utf-8");
        } catch (Exception e) {
            Logger.d("Failed to encode user agent string");
            return "";
        }
    }

    /**
     * Every call starts a new thread, and the callback runs on that background thread rather than
     * on the caller's thread.
     */
    public void fetchAdvertisingId(AdIdCallback listener) {
        new Thread(new AdIdFetcher(listener)).start();
    }

    class AdIdFetcher implements Runnable {

        AdIdCallback listener;

        private AdIdFetcher(AdIdCallback listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            AdvertisingIdClient.Info adInfo = null;
            // Any failure is logged, and the callback is still invoked, with null as the info.
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(PriratixApplication.getAppContext());
            } catch (Exception e) {
                Logger.e(e);
            }

            if (listener != null) {
                listener.onAdvertisingInfo(adInfo);
            }
        }
    }
}
