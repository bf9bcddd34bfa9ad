/*
 * Describes one watch-task card as Gson reads it: banner URL, header, subheader, offerwall name,
 * video limit and playlist ids. getBanner turns the offerwall name into a drawable resource id
 * from the app's resources.
 */
package com.priratix.model;

import com.google.gson.annotations.SerializedName;
import com.priratix.R;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class WatchTask implements Serializable {

    @SerializedName(value = "bannerImageUrl")
    private String bannerImageUrl;

    @SerializedName(value = "header")
    private String header;

    @SerializedName(value = "subheader")
    private String subheader;

    @SerializedName(value = "offerwall_name")
    private String offerwallName;

    /**
     * A primitive int, so it is 0 when max_video_limit is absent from the JSON.
     */
    @SerializedName(value = "max_video_limit")
    private int maxVideoLimit;

    /**
     * Gson fills this list only when playlist_ids is present; otherwise it stays null.
     */
    @SerializedName(value = "playlist_ids")
    private ArrayList<String> playlistIds;

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getSubheader() {
        return subheader;
    }

    public void setSubheader(String subheader) {
        this.subheader = subheader;
    }

    public String getOfferwallName() {
        return offerwallName;
    }

    public void setOfferwallName(String offerwallName) {
        this.offerwallName = offerwallName;
    }

    public int getMaxVideoLimit() {
        return maxVideoLimit;
    }

    public void setMaxVideoLimit(int maxVideoLimit) {
        this.maxVideoLimit = maxVideoLimit;
    }

    public ArrayList<String> getPlaylistIds() {
        return playlistIds;
    }

    public void setPlaylistIds(ArrayList<String> playlistIds) {
        this.playlistIds = playlistIds;
    }

    /**
     * Picks the drawable by exact, case-sensitive match on the offerwall name; any other name,
     * such as Watch_Sports_Top_Ten, falls to the default banner. offerwallName must be set first,
     * because a switch on a null String throws NullPointerException.
     */
    public int getBanner() {
        switch (offerwallName) {
            case "watch_trending_videos":
                return R.drawable.banner_trending_videos;

            case "watch_movie_trailer_theater":
                return R.drawable.banner_cleverclips;

            case "watch_gifs_gone_viral":
                return R.drawable.banner_drake;

            case "watch_todays_top_news":
                return R.drawable.banner_news;

            case "watch_sports_top_ten":
                return R.drawable.banner_sports;

            case "watch_comedy_top_ten":
                return R.drawable.banner_comedy;

            case "watch_all_things_gaming":
                return R.drawable.banner_gaming;

            case "watch_healthier_living":
                return R.drawable.banner_health;

            default:
                return R.drawable.banner_priratix;

        }
    }
}
