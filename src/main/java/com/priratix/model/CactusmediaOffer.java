/*
 * Reads one offer from a parsed JSON map into strings for display; each field is a cast of one
 * key, with no conversion.
 */
package com.priratix.model;

import java.util.Map;

public class CactusmediaOffer {
  private String name;
  private String iconURLString;
  private String targetURLString;
  private String payoutAcornsFormatted;
  private String detailString;

  public CactusmediaOffer(Map<String, Object> json) {
    name = (String) json.get("title");
    iconURLString = (String) json.get("banner_url");
    targetURLString = (String) json.get("tracking_url");
    payoutAcornsFormatted = (String) json.get("payout");
    detailString = (String) json.get("requirements");
    // An empty banner url becomes null so callers test only for null; a whitespace-only url is
    // kept as is.
    if (iconURLString != null && iconURLString.length() == 0) {
      iconURLString = null;
    }
  }

  public String getName() {
    return name;
  }

  public String getIconURLString() {
    return iconURLString;
  }

  public String getTargetURLString() {
    return targetURLString;
  }

  public String getPayoutAcornsFormatted() {
    return payoutAcornsFormatted;
  }

  public String getDetailString() {
    return detailString;
  }
}
