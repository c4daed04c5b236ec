/*
 * Holds one video entry parsed by Gson and derives the climber's display name and whether the URL
 * points to Vimeo.
 */
package com.sollevik.sollevik.models;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class Video {

  public String caption;
  public int id;
  public String thumbnail;
  public String url;
  public Map<String, String> climber;

  @SerializedName("crags_url")
  public String cragsUrl;

  public String getCaption() {
    return caption;
  }

  public String getClimber() {
      if (climber != null) {
        // A missing key turns into the text "null" through concatenation.
        return climber.get("first_name")+" "+climber.get("last_name");
      } else {
        return null;
      }
  }

  public String getCragsUrl() {
    return cragsUrl;
  }

  public String getThumbnail() {
    return thumbnail;
  }

  public String getUrl() {
    return url;
  }

  public boolean isVimeo() {
    // A plain substring test; a null url throws.
    return url.contains("vimeo.com");
  }

}
