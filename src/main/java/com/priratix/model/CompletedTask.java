/*
 * Represents one finished task for a history list, built by one of two constructors: a JSON map
 * whose type string selects the enum value and a localized business name from app resources, or a
 * Parse object whose location and campaign objects supply the fields. Instances sort newest first
 * by createdAt.
 */
package com.priratix.model;

import android.content.Context;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.priratix.R;
import com.priratix.PriratixApplication;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * Built either from a JSON map for third-party offers or from a Parse object for PRIRATIX tasks.
 */
public class CompletedTask implements Serializable, Comparable<CompletedTask> {

  /**
   * All Tasks' type.
   */
  public enum CompletedTaskType {
    PRIRATIX, AARKI, TAPJOY, TRIALPAY, VUNGLE, SUPERSONIC, MOBILECORE, PEANUT, NATIVEX,
    CLICKSMOB, CACTUSMEDIA, PERSONALY, DAILYACORNAMOUNT
  }

  private String idString;

  private CompletedTaskType type;

  private String offerName;

  private String businessName;

  /**
   * rewardAmount is the money value and acornAmount the acorn count; acornAmount is set only by
   * the JSON constructor, and address and rejectedAt only by the Parse one.
   */
  private Double rewardAmount;
  private Integer acornAmount;

  private Date acceptedAt;
  private Date rejectedAt;
  private Date createdAt;

  private String address;
  private String bannerImageUrl;
  private boolean hasLocation;

  public CompletedTask(HashMap<String, Object> json) throws Exception {
    String typeStr = (String) json.get("type");
    Context ctx = PriratixApplication.getAppContext();
    // Any other type string throws a plain Exception, which callers must handle; a null type
    // throws a NullPointerException from the string switch.
    switch (typeStr) {
      case "aarki":
        type = CompletedTaskType.AARKI;
        businessName = ctx.getString(R.string.new_task_name_third_party_aarki);
        break;
      case "supersonic":
        type = CompletedTaskType.SUPERSONIC;
        businessName = ctx.getString(R.string.new_task_name_third_party_supersonic);
        break;
      case "trialpay":
        type = CompletedTaskType.TRIALPAY;
        businessName = ctx.getString(R.string.new_task_name_third_party_trialpay);
        break;
      case "peanut":
        type = CompletedTaskType.PEANUT;
        businessName = ctx.getString(R.string.new_task_name_third_party_peanut);
        break;
      case "nativex":
        type = CompletedTaskType.NATIVEX;
        businessName = ctx.getString(R.string.new_task_name_third_party_nativex);
        break;
      case "clicksmob":
        type = CompletedTaskType.CLICKSMOB;
        businessName = ctx.getString(R.string.new_task_name_third_party_clicksmob);
        break;
      case "cactusmedia":
        type = CompletedTaskType.CACTUSMEDIA;
        businessName = ctx.getString(R.string.new_task_name_third_party_cactusmedia);
        break;
      case "personaly":
        type = CompletedTaskType.PERSONALY;
        businessName = ctx.getString(R.string.new_task_name_third_party_personaly);
        break;
      case "dailyAcornAmount":
        type = CompletedTaskType.DAILYACORNAMOUNT;
        businessName = ctx.getString(R.string.new_task_name_third_party_dailyacornamount);
        break;
      default:
        throw new Exception();
    }
    idString = (String) json.get("id");
    offerName = (String) json.get("offerName");
    // The casts require an Integer for rewardAmount and a Double for usdAmount; other numeric
    // types throw ClassCastException.
    acornAmount = (Integer) json.get("rewardAmount");
    rewardAmount = (Double) json.get("usdAmount");
    Integer createdAtInt = (Integer) json.get("createdAt");
    // createdAt arrives in seconds; 1000L widens to long before multiplying, so 1,700,000,000
    // becomes 1,700,000,000,000 ms without int overflow. The same instant serves as both the
    // accepted and the created date.
    acceptedAt = new Date(1000L * createdAtInt);
    createdAt = acceptedAt;
    hasLocation = false;

    // Drops one trailing 's' from the name, e.g. "Rewards" becomes "Reward"; the length check
    // guards an empty string.
    if (businessName.length() > 0 && businessName.charAt(businessName.length() - 1) == 's') {
      businessName = businessName.substring(0, businessName.length() - 1);
    }
  }

  public CompletedTask(ParseObject completedTask) throws ParseException {
    ParseObject locationInfo = completedTask.getParseObject("location");
    ParseObject campaign = completedTask.getParseObject("campaign");

    // The id comes from the location object, not from the completed task itself.
    idString = locationInfo.getObjectId();

    type = CompletedTaskType.PRIRATIX;
    address = locationInfo.getString("address");
    acceptedAt = completedTask.getDate("acceptedAt");
    rejectedAt = completedTask.getDate("rejectedAt");

    offerName = campaign.getString("auditType");
    businessName = campaign.getString("businessName");
    rewardAmount = campaign.getDouble("rewardAmount");
    createdAt = campaign.getCreatedAt();
    bannerImageUrl = campaign.getString("bannerImageUrl");

    // hasLocation is true only when the location has coordinates set.
    hasLocation = locationInfo.getParseGeoPoint("coordinates") != null;
  }

  @Override public int compareTo(CompletedTask other) {
    // Arguments are reversed, so a later createdAt sorts first.
    return other.createdAt.compareTo(this.createdAt);
  }

  public String getIdString() {
    return idString;
  }

  public CompletedTaskType getType() {
    return type;
  }

  public String getOfferName() {
    return offerName;
  }

  public String getBusinessName() {
    return businessName;
  }

  public Double getRewardAmount() {
    return rewardAmount;
  }

  public Date getAcceptedAt() {
    return acceptedAt;
  }

  public Date getRejectedAt() {
    return rejectedAt;
  }

  public Date getCreatedAt() {
    return createdAt;
  }

  public String getAddress() {
    return address;
  }

  public String getBannerImageUrl() {
    // Whitespace-only urls are reported as null.
    if (bannerImageUrl != null && bannerImageUrl.trim().length() == 0) return null;
    return bannerImageUrl;
  }

  public boolean hasLocation() {
    return hasLocation;
  }

  public Integer getAcornAmount() {
    return acornAmount;
  }
}
