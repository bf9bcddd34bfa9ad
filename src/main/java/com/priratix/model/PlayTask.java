/*
 * Task model that adds a daily-poll flag, mapped from JSON by Gson, and a banner image id to
 * BaseTask, and reports no offerwall name.
 */
package com.priratix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlayTask extends BaseTask implements Serializable {
    /**
     * Read from the JSON field 'isDailyPoll'.
     */
    @SerializedName("isDailyPoll")
    protected boolean dailyPoll;
    protected int bannerImageId;

    public PlayTask() {
        super();
    }


    @Override
    public boolean isDailyPoll() {
        return dailyPoll;
    }

    @Override
    public int getBannerImageId() {
        return bannerImageId;
    }

    /**
     * Always null for this task type.
     */
    public String getOfferwallName() {
        return null;
    }
}
