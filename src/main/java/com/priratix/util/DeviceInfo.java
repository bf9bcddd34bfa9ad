/*
 * Gathers a snapshot of device identity in the constructor: build and network system properties
 * read through reflection, TelephonyManager identifiers and the last known location. All of these
 * are kept in fields that Gson serializes as they are. toJson and toString both return that JSON.
 * computeSignature signs the JSON with HMAC-SHA256 keyed by the current Parse user's object id,
 * with the location zeroed so that only the device fields are covered. The constructor must run
 * where the telephony service and LocationFinder are usable, since it reads both directly.
 */
package com.priratix.util;

import android.content.Context;
import android.location.Location;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.parse.ParseUser;
import com.priratix.telemetry.Logger;

import java.io.Serializable;
import java.lang.reflect.Method;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Get device info. */
public class DeviceInfo implements Serializable {

    public String getAndroidId() {
        return androidId;
    }

    public String getOsRelease() {
        return osRelease;
    }

    public String getProductModel() {
        return productModel;
    }

    public String getProductBrand() {
        return productBrand;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    /**
     * Creates a DeviceFingerprintTask and calls its execute() method. The task instance is not
     * kept, so nothing here can cancel it or read its result.
     */
    public static void startBackgroundTask() {
        DeviceFingerprintTask task = new DeviceFingerprintTask();
        task.execute();
    }

    /**
     * Shared by all instances. toJson serializes every non-static field, so adding a field here
     * also changes the JSON and therefore the signature.
     */
    private static Gson gson = new Gson();

    private String androidId;
    private String clientId;
    private String secureFlag;
    private String productName;
    private String debuggable;
    private String batteryLevelRaw;
    private String buildHost;
    private String buildTags;
    private String gprsLocalIp;
    private String ethGateway;
    private String dns1;
    private String operatorNumeric;
    private String kernelQemu;
    private String kernelQemuGles;
    private String kernelQemuEqmud;
    private String bootloader;
    private String productModel;
    private String productBrand;
    private String productDevice;
    private String productBoard;
    private String buildDisplayId;
    private String buildId;
    private String cpuAbilist32;
    private String cpuAbilist64;
    private String osRelease;
    private String buildIncremental;
    private String baseOs;
    private String securityPatch;
    private String sdkVersion;
    private String previewSdk;
    private String codename;
    private String fingerprint;
    private String vendorFingerprint;
    private String bootimageFingerprint;
    private String expectBootloader;
    private String expectBaseband;
    private String basebandVersion;
    private String buildDateUtc;
    private String buildUser;
    private String buildType;
    private String hardware;

    //From TelephonyManager
    private String deviceId;
    private String line1Number;
    private String networkCountryIso;
    private int networkType;
    private String networkOperator;
    private int phoneType;
    private String simCountryIso;
    private String simSerialNumber;
    private String subscriberId;
    private String voiceMailNumber;

    private double latitude;
    private double longitude;

    /**
     * A property read that fails stores an empty string rather than null, so every property key
     * always appears in the JSON.
     */
    public DeviceInfo(Context context, String clientId) {
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.clientId = clientId;
        secureFlag = readSystemProperty(context, "ro.secure");
        productName = readSystemProperty(context, "ro.product.name");
        debuggable = readSystemProperty(context, "ro.debuggable");
        batteryLevelRaw = readSystemProperty(context, "status.battery.level_raw");
        buildHost = readSystemProperty(context, "ro.build.host");
        buildTags = readSystemProperty(context, "ro.build.tags");
        gprsLocalIp = readSystemProperty(context, "net.gprs.local-ip");
        ethGateway = readSystemProperty(context, "net.eth0.gw");
        dns1 = readSystemProperty(context, "net.dns1");
        operatorNumeric = readSystemProperty(context, "gsm.operator.numeric");
        kernelQemu = readSystemProperty(context, "ro.kernel.qemu");
        kernelQemuGles = readSystemProperty(context, "ro.kernel.qemu.gles");
        kernelQemuEqmud = readSystemProperty(context, "ro.kernel.android.eqmud");
        bootloader = readSystemProperty(context, "ro.bootloader");
        productModel = readSystemProperty(context, "ro.product.model");
        productBrand = readSystemProperty(context, "ro.product.brand");
        productDevice = readSystemProperty(context, "ro.product.device");
        productBoard = readSystemProperty(context, "ro.product.board");
        buildDisplayId = readSystemProperty(context, "ro.build.display.id");
        buildId = readSystemProperty(context, "ro.build.id");
        cpuAbilist32 = readSystemProperty(context, "ro.product.cpu.abilist32");
        cpuAbilist64 = readSystemProperty(context, "ro.product.cpu.abilist64");
        osRelease = readSystemProperty(context, "ro.build.version.release");
        buildIncremental = readSystemProperty(context, "ro.build.version.incremental");
        baseOs = readSystemProperty(context, "ro.build.version.base.os");
        securityPatch = readSystemProperty(context, "ro.build.version.security.patch");
        sdkVersion = readSystemProperty(context, "ro.build.version.sdk");
        previewSdk = readSystemProperty(context, "ro.build.version.preview.sdk");
        codename = readSystemProperty(context, "ro.build.version.codename");
        fingerprint = readSystemProperty(context, "ro.build.fingerprint");
        vendorFingerprint = readSystemProperty(context, "ro.vendor.build.fingerprint");
        bootimageFingerprint = readSystemProperty(context, "ro.bootimage.build.fingerprint");
        expectBootloader = readSystemProperty(context, "ro.build.expect.bootloader");
        expectBaseband = readSystemProperty(context, "ro.build.expect.baseband");
        basebandVersion = readSystemProperty(context, "gsm.version.baseband");
        buildDateUtc = readSystemProperty(context, "ro.build.date.utc");
        buildUser = readSystemProperty(context, "ro.build.user");
        buildType = readSystemProperty(context, "ro.build.type");
        hardware = readSystemProperty(context, "ro.hardware");

        // Telephony values are stored exactly as returned. A plain Gson skips null fields, so any
        // telephony value that comes back null is left out of the JSON.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.deviceId = telephonyManager.getDeviceId();
        this.line1Number = telephonyManager.getLine1Number();
        this.networkCountryIso = telephonyManager.getNetworkCountryIso();
        this.networkType = telephonyManager.getNetworkType();
        this.networkOperator = telephonyManager.getNetworkOperator();
        this.phoneType = telephonyManager.getPhoneType();
        this.simCountryIso = telephonyManager.getSimCountryIso();
        this.simSerialNumber = telephonyManager.getSimSerialNumber();
        this.subscriberId = telephonyManager.getSubscriberId();
        this.voiceMailNumber = telephonyManager.getVoiceMailNumber();

        //Last known location, if any
        Location loc = LocationFinder.getInstance().getLastKnownLocation();
        // Without a location, both coordinates keep their default of 0.0, which is the same value
        // computeSignature uses when masking them.
        if (loc != null) {
            this.latitude = loc.getLatitude();
            this.longitude = loc.getLongitude();
        }
    }

    public String toJson() {
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    /**
     * Returns the Base64 form of an HMAC-SHA256 over the location-free JSON. If any step throws,
     * for example when there is no current user object or the algorithm is missing, the exception
     * is logged and an empty string is returned.
     */
    public String computeSignature() {
        try
        {
            /** mask the location data so it is not part of the signed JSON. */
            double _latitude = this.latitude;
            double _longitude = this.longitude;
            // With both coordinates set to 0.0, the signature stays the same when only the
            // location changes.
            this.latitude = 0;
            this.longitude = 0;

            String json = this.toJson();

            //restore
            this.latitude = _latitude;
            this.longitude = _longitude;

            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(ParseUser.getCurrentUser().getObjectId().getBytes("UTF-8"), "HmacSHA256");
            sha256_HMAC.init(secret_key);
            byte[] bytes = sha256_HMAC.doFinal(json.getBytes("UTF-8"));
            // Base64.DEFAULT appends a line terminator. A 32-byte HMAC becomes 44 characters
            // followed by a newline.
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        }
        catch (Exception e)
        {
            Logger.e(e);
        }

        return "";
    }

    /**
     * Loads android.os.SystemProperties through the context's class loader and calls its static
     * get(String) by reflection. The Class object passed as the receiver is ignored because the
     * method is static. Any failure is printed and turned into an empty string.
     */
    private String readSystemProperty(Context context, String key) {
        String propVal = "";
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("get", String.class);
            propVal = (String) get.invoke(SystemProperties, key);
        } catch (Exception e) {
            e.printStackTrace();
            propVal = "";
        }

        return propVal;
    }
}
