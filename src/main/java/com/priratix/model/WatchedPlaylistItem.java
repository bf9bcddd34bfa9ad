/*
 * Records one watched video: the offerwall and playlist it came from, its video id and index, and
 * when it was watched, filled through setters and written under the JSON keys in the annotations
 * when Gson serializes it.
 */
package com.priratix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings({"unused", "WeakerAccess"})
public class WatchedPlaylistItem implements Serializable {

    @SerializedName(value = "offerwall_name")
    private String offerwallName;

    @SerializedName(value = "playlistId")
    private String playlistId;

    @SerializedName(value = "videoId")
    private String videoId;

    // An int, so it stays 0 until setVideoIndex is called or the key is read.
    @SerializedName(value = "videoIndex")
    private int videoIndex;

    // Null until setWatchedAt is called; the class never sets it itself.
    @SerializedName(value = "watchedAt")
    private Date watchedAt;

    public void setOfferwallName(String offerwallName) {
        this.offerwallName = offerwallName;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoIndex(int videoIndex) {
        this.videoIndex = videoIndex;
    }

    public void setWatchedAt(Date watchedAt) {
        this.watchedAt = watchedAt;
    }

    public String getOfferwallName() {
        return offerwallName;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public String getVideoId() {
        return videoId;
    }

    public int getVideoIndex() {
        return videoIndex;
    }

    public Date getWatchedAt() {
        return watchedAt;
    }
}
