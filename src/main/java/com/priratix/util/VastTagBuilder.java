/*
 * Builds ad request URLs, one for each requested provider name, once the advertising ID has been
 * fetched asynchronously. fetchAdvertisingInfo stores the result in adInfo before the per-provider
 * builders run. Every builder reads adInfo and returns an empty string when it is null, and
 * buildVastTags drops those empty results. Each accepted URL is recorded against its provider, so
 * getProvider can later map a tag back to its source.
 */
package com.priratix.util;

import android.location.Location;
import android.net.Uri;
import android.text.format.DateUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.priratix.AppContext;
import com.priratix.R;
import com.priratix.callback.AdIdCallback;
import com.priratix.callback.ResolvedTagListener;
import com.priratix.telemetry.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class VastTagBuilder {

    DeviceUtils deviceUtils = new DeviceUtils();
    AdvertisingIdClient.Info adInfo;
    /**
     * Keyed by the full tag string. It is rebuilt from scratch on each buildVastTags call, so only
     * the latest batch can be looked up.
     */
    HashMap<String, String> providerForTag;

    /**
     * @return the current Unix time in seconds as a string
     */
    private String timestamp() {
        // Integer division gives whole seconds, so 12,345,678 ms becomes "12345"; several builders
        // use it for their time and random parameters.
        return String.valueOf((new Date()).getTime() / DateUtils.SECOND_IN_MILLIS);
    }

    /**
     * Looks up the provider that produced the given tag.
     *
     * @return the provider name, or "Unknown" if the tag is not known.
     */
    public String getProvider(String tag) {
        // Before any build completes the map is null, and a batch that produced no tags leaves it
        // empty; both cases answer "Unknown".
        if (providerForTag == null || providerForTag.size() == 0) return "Unknown";
        return providerForTag.get(tag) != null ? providerForTag.get(tag) : "Unknown";
    }

    public void buildVastTags(final List<String> providers, final ResolvedTagListener<String[]> listener) {
        fetchAdvertisingInfo(new AdIdCallback() {
            @Override
            public void onAdvertisingInfo(AdvertisingIdClient.Info adInfo) {
                // The new map replaces the old one only inside the callback, so getProvider keeps
                // answering from the previous batch until the advertising info arrives.
                providerForTag = new HashMap<>();
                ArrayList<String> tags = new ArrayList<>();
                // Tags keep the order of providers, and a provider that yields an empty tag is
                // only logged. If two providers produce the same string, the later one owns it in
                // the map.
                for (String provider : providers) {
                    Logger.d("Construct vast tag for provider: " + provider);
                    String tag = buildTagForProvider(provider);
                    if (tag.length() > 0) {
                        Logger.d("Add vast tag to array: " + tag);
                        tags.add(tag);
                        providerForTag.put(tag, provider);
                    } else {
                        Logger.d("Unable to construct vast tag for provider: " + provider);
                    }
                }
                // Always called, even with an empty array when no provider produced a tag.
                listener.onSuccess(tags.toArray(new String[tags.size()]));
            }
        });
    }

    private void fetchAdvertisingInfo(final AdIdCallback callback) {
        deviceUtils.fetchAdvertisingId(new AdIdCallback() {
            @Override
            public void onAdvertisingInfo(AdvertisingIdClient.Info adInfo) {
                // Assigned before forwarding so the builders invoked from the callback read the
                // new info; a null info makes every builder return an empty string.
                VastTagBuilder.this.adInfo = adInfo;
                if (callback != null) {
                    callback.onAdvertisingInfo(adInfo);
                }
            }
        });
    }

    private String buildTagForProvider(String provider) {
        // Unmatched names return an empty string and are therefore skipped; a null name throws
        // NullPointerException, as Java's switch on a String does.
        switch (provider) {
            case "AerservVAST":
                return aerservVastTag();
            case "Nexage":
                return nexageTag();
            case "Freewheel":
                return freewheelTag();
            case "GenesisMedia":
                return genesisMediaTag();
            case "SmartAdRTB":
                return smartAdRtbTag();
            case "BrightRoll":
                return brightRollTag();
            default:
                Logger.d("Unknown provider: " + provider);
                return "";
        }
    }

    private String smartAdRtbTag() {
        if (adInfo == null) return "";
        // Built from string resources, the advertising ID and the app name with its spaces
        // removed; timestamp() is called twice, and each call reads the clock separately.
        String tag = "https://www9.smartadserver.com/ac?" +
                "siteid=" + AppContext.getInstance().getString(R.string.smartad_rtb_site_id) +
                "&pgid=" + AppContext.getInstance().getString(R.string.smartad_rtb_page_id) +
                "&fmtid=59746&ab=1&tgt=&oc=1&out=vast3&ps=1&pb=0&visit=S&vcn=s" +
                "&tmstp=" + timestamp() +
                "&vpw=300" +
                "&vph=250" +
                "&appname=" + stripSpaces(AppContext.getInstance().getString(R.string.app_name)) +
                "&buid=com.priratix" +
                "&uid=" + adInfo.getId() +
                "&rnd=" + timestamp();
        return tag;
    }

    private String aerservVastTag() {
        if (adInfo == null) return "";
        // The dnt value is 1 when limit-ad-tracking is on and 0 otherwise; the store URL is
        // percent-encoded with Uri.encode.
        String tag = "https://ads.aerserv.com/as/?" +
                "plc=PLACEMENT_ID" +
                "&appversion=" +
                "&adid=" + adInfo.getId() +
                "&dnt=" + ((adInfo.isLimitAdTrackingEnabled()) ? 1 : 0) +
                "&appdomain=app.example" +
                "&appname=" + stripSpaces(AppContext.getInstance().getString(R.string.app_name)) +
                "&bundleid=com.priratix" +
                "&pl=0" +
                "&ua=" + DeviceUtils.getUserAgent() +
                "&siteurl=" + Uri.encode(AppContext.getInstance().getString(R.string.app_store_url)) +
                "&cb=" + timestamp();
        return tag;
    }

    private String nexageTag() {
        if (adInfo == null) return "";
        String placementId = AppContext.getInstance().getString(R.string.nexage_placement_id);
        // Site and placement come from string resources; the tag also carries the advertising ID,
        // dnt as 1 or 0, and the device user agent.
        String tag = "https://ads.nexage.com/adServe?" +
                "dcn=" + AppContext.getInstance().getString(R.string.nexage_site_id) +
                "&pos=" + placementId +
                "&d(id24)=" + adInfo.getId() +
                "&dnt=" + ((adInfo.isLimitAdTrackingEnabled()) ? 1 : 0) +
                "&appname=" + stripSpaces(AppContext.getInstance().getString(R.string.app_name)) +
                "&app=com.priratix" +
                "&ua=" + DeviceUtils.getUserAgent() +
                "&secure=1" +
                "&coppa=0";
        return tag;
    }

    /**
     * @return VAST tag url for the Freewheel ad provider
     */
    private String freewheelTag() {
        if (adInfo == null) return "";
        String zoneId = AppContext.getInstance().getString(R.string.freewheel_zone_id);
        // The shortest tag: only the zone from resources and the advertising ID.
        String tag = "https://ads.stickyadstv.com/www/delivery/swfIndex.php?" +
                "reqType=AdsSetup" +
                "&protocolVersion=2.0" +
                "&zoneId=" + zoneId +
                "&deviceIfa=" + adInfo.getId();
        return tag;
    }

    private String genesisMediaTag() {
        if (adInfo == null) return "";
        String tag = "https://ssp.lkqd.net/ad?" +
                "pid=PARTNER_ID" +
                "&sid=SITE_ID" +
                "&output=vast" +
                "&support=html5" +
                "&execution=instream" +
                "&placement=preroll" +
                "&playinit=auto" +
                "&volume=100" +
                "&width=300" +
                "&height=250" +
                "&aid=" + adInfo.getId() +
                "&bundleid=com.priratix" +
                "&appname=" + stripSpaces(AppContext.getInstance().getString(R.string.app_name)) +
                "&dnt=" + ((adInfo.isLimitAdTrackingEnabled()) ? 1 : 0) +
                "&ua=" + DeviceUtils.getUserAgent() +
                "&appstoreurl=" + Uri.encode(AppContext.getInstance().getString(R.string.app_store_url)) +
                "&rnd=" + timestamp();

        // Location is optional. When LocationFinder has a last known fix, latitude and longitude
        // are appended rounded to three decimals, so 12.34567 becomes "12.346". Locale.US keeps
        // the decimal separator a dot whatever the device locale is.
        Location lastKnownLocation = LocationFinder.getInstance().getLastKnownLocation();
        if (lastKnownLocation != null) {
            tag = tag + "&loclat=" + String.format(Locale.US, "%.3f", lastKnownLocation.getLatitude());
            tag = tag + "&loclong=" + String.format(Locale.US, "%.3f", lastKnownLocation.getLongitude());
        }
        return tag;
    }

    private String brightRollTag() {
        if (adInfo == null) return "";
        // Unlike the other builders, this one writes dnt as the boolean text "true" or "false",
        // and the network value is "wifi" or "cell" depending on DeviceUtils.isWifiConnected.
        String tag = "https://mobile.btrll.com/vast?" +
                "siteId=" + AppContext.getInstance().getString(R.string.brightroll_site_id) +
                "&it=a" +
                "&platform=android" +
                "&n=" + timestamp() +
                "&br_dpidu=" + adInfo.getId() +
                "&br_dpidutype=gaid" +
                "&br_appurl=" + Uri.encode(AppContext.getInstance().getString(R.string.app_store_url)) +
                "&br_osvers=" + DeviceUtils.getOsVersion() +
                "&br_carrier=" + Uri.encode(DeviceUtils.getCarrierName()) +
                "&br_ua=" + DeviceUtils.getUserAgent() +
                "&br_network=" + (DeviceUtils.isWifiConnected() ? "wifi" : "cell") +
                "&br_dnt=" + adInfo.isLimitAdTrackingEnabled() +
                "&br_sdkvers=" + "2.7.7";

        // Appends the same optional three-decimal location as the earlier builder, under different
        // parameter names.
        Location lastKnownLocation = LocationFinder.getInstance().getLastKnownLocation();
        if (lastKnownLocation != null) {
            tag = tag + "&br_nplat=" + String.format(Locale.US, "%.3f", lastKnownLocation.getLatitude());
            tag = tag + "&br_nplon=" + String.format(Locale.US, "%.3f", lastKnownLocation.getLongitude());
        }
        return tag;
    }

    private String stripSpaces(String text) {
        // Removes only the space character, so "My App" becomes "MyApp"; tabs and other whitespace
        // stay.
        return text.replace(" ", "");
    }

}
