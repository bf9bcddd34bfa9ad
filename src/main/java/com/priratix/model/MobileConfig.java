/*
 * Holds client settings sent by the backend: provider orders for ads and tasks, currency rates,
 * referral text and GIF timings. The map constructor copies each key, treating some as required
 * and others as optional, and parses the ad network list from an embedded JSON string with Gson.
 * Getters for provider orders hand out fresh lists with duplicates removed, and some drop
 * providers that do not apply to a mode, so callers may change the result without touching the
 * stored lists.
 */
package com.priratix.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.priratix.offerwall.banner.BannerAdWaterfall;
import com.priratix.offerwall.video.InterstitialAdWaterfall;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.AdNetworkConfig;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Model class to maintain the specified mobile config by the backend.
 * These are all properties that will be received from the backend.
 */
public class MobileConfig implements Serializable {

  /**
   * One shared Gson instance, used only to parse the embedded ad network JSON.
   */
  private static Gson gson = new Gson();

  /**
   * Flag to check if the client should force upgrade itself to the latest version.
   */
  private boolean shouldForceUpgrade;
  /**
   * Field initializers give empty lists before any constructor body runs; the map constructor then
   * overwrites the required lists with whatever the map holds.
   */
  private List<String> virtualTasksOrder = new ArrayList<>();
  private List<String> videoProviderOrder = new ArrayList<>();
  private List<String> vastProviderOrder = new ArrayList<>();
  private List<String> staticInterstitialProviderOrder = new ArrayList<>();
  private List<String> bannerProviderOrder = new ArrayList<>();
  private List<AdNetworkConfig> adNetworkConfig = new ArrayList<>();
  private double acornsPerDollar;
  private double minWithdrawalAmount;
  private String pendingBalanceText;
  private String referralTitle;
  private String referralSubtitle;
  private double signupBonus;
  private String country;
  private int acornsPerBonusVideo;
  private int gifPlaySeconds;
  private int gifAutoStartSeconds;

  public MobileConfig(Map<String, Object> jsonMap) {
    // This unconditional read expects the key to be present; a missing boolean throws a
    // NullPointerException on unboxing.
    this.shouldForceUpgrade = (Boolean) jsonMap.get("shouldForceUpgrade");
    this.virtualTasksOrder = (List<String>) jsonMap.get("virtualOfferOrder");
    this.videoProviderOrder = (List<String>) jsonMap.get("video_provider_order");
    this.bannerProviderOrder = (List<String>) jsonMap.get("banner_provider_offer");
    // Optional lists keep their empty default when the key is absent.
    if (jsonMap.containsKey("static_ad_provider_order")) {
      this.staticInterstitialProviderOrder = (List<String>) jsonMap.get("static_ad_provider_order");
    }
    if (jsonMap.containsKey("vast_ad_provider_order")) {
      this.vastProviderOrder = (List<String>) jsonMap.get("vast_ad_provider_order");
    }
    // (double) on an Object casts to Double and then unboxes, so the JSON value must be a Double;
    // an absent key throws.
    this.acornsPerDollar = (double) jsonMap.get("acorns_per_dollar");
    this.minWithdrawalAmount = (double) jsonMap.get("min_withdraw_amount");
    this.pendingBalanceText = (String) jsonMap.get("pending_balance_text");
    this.referralTitle = (String) jsonMap.get("referral_title");
    this.referralSubtitle = (String) jsonMap.get("referral_subtitle");
    this.signupBonus = (double) jsonMap.get("signup_bonus");
    this.country = (String) jsonMap.get("country");
    if (jsonMap.containsKey("acorns_per_bonus_video")) {
      // Whole numbers from JSON arrive as Double, so intValue truncates, e.g. 25.0 becomes 25.
      this.acornsPerBonusVideo = ((Double) jsonMap.get("acorns_per_bonus_video")).intValue();
    }
    if (jsonMap.containsKey("video_network_config")) {
      try {
        // The value is itself a JSON string holding a list; malformed text is logged and the
        // previous empty list stays.
        String json = (String) jsonMap.get("video_network_config");
        Type type = new TypeToken<List<AdNetworkConfig>>() {
        }.getType();
        adNetworkConfig = gson.fromJson(json, type);
      } catch (JsonSyntaxException e) {
        Logger.e(e);
      }
    }
    if (jsonMap.containsKey("gif_play_time")) {
      this.gifPlaySeconds = ((Double) jsonMap.get("gif_play_time")).intValue();
    }
    if (jsonMap.containsKey("gif_auto_start_seconds")) {
      this.gifAutoStartSeconds = ((Double) jsonMap.get("gif_auto_start_seconds")).intValue();
    }
    Logger.d("loaded mobile config: " + this.toString());
  }

  public MobileConfig() {
    this.shouldForceUpgrade = false;
    this.virtualTasksOrder = new ArrayList<>();
    this.videoProviderOrder = new ArrayList<>();
    this.bannerProviderOrder = new ArrayList<>();
    this.staticInterstitialProviderOrder = new ArrayList<>();
  }

  /**
   * @return The flag to tell if the client should force an upgrade
   */
  public boolean getShouldForceUpgrade() {
    return this.shouldForceUpgrade;
  }

  public List<String> getVirtualTasksOrder() {
    return this.virtualTasksOrder;
  }

  public int getGifPlaySeconds() {
    // Enforces a floor of 8 seconds: a config value of 5 or an absent key gives 8, while 12 gives
    // 12.
    return (gifPlaySeconds > 8) ? gifPlaySeconds : 8;
  }

  public int getGifAutoStartSeconds() {
    return this.gifAutoStartSeconds;
  }

  /**
   * A null type returns a copy of every network; otherwise only those whose placement type matches
   * the type's constant, ignoring case.
   */
  public List<AdNetworkConfig> getAdNetworkConfig(AdNetworkConfig.NetworkType type) {
    List<AdNetworkConfig> filteredNetworks = new ArrayList<>();
    if (type == null) {
      filteredNetworks = new ArrayList<>(adNetworkConfig);
    } else {
      String typeString = getNetworkTypeString(type);
      for (AdNetworkConfig network : adNetworkConfig) {
        if (network.getPlacementType().equalsIgnoreCase(typeString)) {
          filteredNetworks.add(network);
        }
      }
    }
    return filteredNetworks;
  }

  private String getNetworkTypeString(AdNetworkConfig.NetworkType type) {
    // Types without a case keep the empty string, so they match only networks with an empty
    // placement type.
    String networkTypeString = "";
    switch (type) {
      case Preroll:
        networkTypeString = AdNetworkConfig.PREROLL;
        break;
      case Banner:
        networkTypeString = AdNetworkConfig.BANNER;
        break;
    }
    return networkTypeString;
  }

  public int getAcornsPerBonusVideo() {
    return acornsPerBonusVideo;
  }

  public double getAcornsPerDollar() {
    return acornsPerDollar;
  }

  public double getMinWithdrawalAmount() {
    return minWithdrawalAmount;
  }

  public String getPendingBalanceText() {
    return pendingBalanceText;
  }

  public String getReferralTitle() {
    return referralTitle;
  }

  public String getReferralSubtitle() {
    return referralSubtitle;
  }

  public double getSignupBonus() {
    return signupBonus;
  }

  public String getCountry() {
    return country;
  }

  public List<String> getProviderOrder(InterstitialAdWaterfall.WaterfallMode mode) {
    List<String> providerOrder = new ArrayList<>();
    List<String> modeOrder = new ArrayList<>();
    // Each mode picks its source list; modes without a case yield an empty result.
    switch (mode) {
      case PostTask:
        modeOrder = getVideoProviderOrder();
        break;
      case Preroll:
        modeOrder = getVideoProviderOrder();
        // Preroll uses the video order minus one named provider; the list is a fresh copy, so the
        // stored order is unchanged.
        if (modeOrder.contains("HyprMX")) {
          modeOrder.remove("HyprMX");
        }
        break;
      case StaticInterstitial:
        modeOrder = getStaticInterstitialProviderOrder();
        break;
      case PostTaskWithStaticAds:
        modeOrder = getVideoProviderOrder();
        // Appends static providers after the video ones; the loop below then removes cross-list
        // duplicates, e.g. video [A, B] plus static [B, C] gives [A, B, C].
        modeOrder.addAll(getStaticInterstitialProviderOrder());
        break;
      default:
        break;
    }
    // Keeps the first occurrence, so earlier positions win.
    for (String provider : modeOrder) {
      if (!providerOrder.contains(provider)) {
        providerOrder.add(provider);
      }
    }
    return providerOrder;
  }

  //Order for video ads, without duplicates
  private List<String> getVideoProviderOrder() {
    List<String> copy = new ArrayList<>();
    // Copies before iterating and builds a new list, keeping the first occurrence, e.g. [A, B, A]
    // gives [A, B].
    List<String> videoList = new ArrayList<>(videoProviderOrder);
    for (String provider : videoList) {
      if (!copy.contains(provider)) {
        copy.add(provider);
      }
    }
    return copy;
  }

  //Order for VAST ads, without duplicates
  public List<String> getVastProviderOrder() {
    // Same deduplication as the video order, but public and with no mode filtering.
    List<String> copy = new ArrayList<>();
    List<String> vastList = new ArrayList<>(vastProviderOrder);
    for (String provider : vastList) {
      if (!copy.contains(provider)) {
        copy.add(provider);
      }
    }
    return copy;
  }

  //Static interstitial order is returned unfiltered
  private List<String> getStaticInterstitialProviderOrder() {
    // Duplicates stay here; getProviderOrder removes them afterwards.
    return new ArrayList<>(staticInterstitialProviderOrder);
  }

  public List<String> getBannerProviderOrder(BannerAdWaterfall.DisplayMode displayMode) {
    List<String> copy = new ArrayList<>();
    List<String> bannerList = new ArrayList<>(bannerProviderOrder);
    for (String provider : bannerList) {
      if (!copy.contains(provider)) {
        copy.add(provider);
      }
    }
    // Only Single mode changes the list, dropping three named providers; other modes return the
    // deduplicated order as is.
    switch (displayMode) {
      case Single:
        if (copy.contains("AerServ")) {
          copy.remove("AerServ");
        }
        if (copy.contains("AerServBannerTier2")) {
          copy.remove("AerServBannerTier2");
        }
        if (copy.contains("AppLovin")) {
          copy.remove("AppLovin");
        }
    }
    return copy;
  }

  @Override public String toString() {
    return "MobileConfig{" +
        "shouldForceUpgrade=" + shouldForceUpgrade +
        ", virtualTasksOrder=" + virtualTasksOrder +
        ", videoProviderOrder=" + videoProviderOrder +
        ", bannerProviderOrder=" + bannerProviderOrder +
        ", acornsPerDollar=" + acornsPerDollar +
        ", minWithdrawalAmount=" + minWithdrawalAmount +
        ", pendingBalanceText='" + pendingBalanceText + '\'' +
        ", referralTitle='" + referralTitle + '\'' +
        ", referralSubtitle='" + referralSubtitle + '\'' +
        ", signupBonus=" + signupBonus +
        ", country='" + country + '\'' +
        ", acornsPerBonusVideo=" + acornsPerBonusVideo +
        ", adNetworkConfig=" + adNetworkConfig +
        '}';
  }
}
