package com.priratix.model;

import java.util.Map;

public class GiphyGif {

  private String url;

  /**
   * Constructs a GiphyGif from JSON data.
   * @param json The JSON data
   */
  public GiphyGif(Map<String, Object> json) {
    // Only the fixed_width webp rendition is read. A missing level leaves url null instead of
    // throwing.
    Map imagesSection = (Map) json.get("images");
    if (imagesSection != null) {
      Map fixedWidthSection = (Map) imagesSection.get("fixed_width");
      if (fixedWidthSection != null) {
        url = (String) fixedWidthSection.get("webp");
      }
    }
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
