/*
 * Holds the text, wait time and GIF play time read from a response map, stamped with the moment it
 * was built.
 */
package com.priratix.model;

import java.util.Date;
import java.util.Map;

public class VideoViewInfo {

    private String text;
    private Integer waitTime;
    private Integer gifPlayTime;
    private Date creationDate;

    public VideoViewInfo() {
    }

    /**
     * Numbers in the map are read as Double and cut to int, so a timeout of 4.7 gives 4; timeout
     * and gif_duration must both be present, since unboxing a missing value throws. creationDate
     * records construction time, and the no-argument constructor leaves it null.
     */
    public VideoViewInfo(Map<String, Object> responseMap) {
        waitTime = ((Double) responseMap.get("timeout")).intValue();
        text = (String) responseMap.get("update_text");
        gifPlayTime = ((Double) responseMap.get("gif_duration")).intValue();
        creationDate = new Date();
    }

    public Integer getWaitTime() {
        return waitTime;
    }

    public String getText() {
        return text;
    }

    public Integer getGifPlayTime() {
        return gifPlayTime;
    }

    public void setWaitTime(Integer waitTime) {
        this.waitTime = waitTime;
    }

    @Override
    public String toString() {
        return "VideoViewInfo{" + "text='" + text + '\'' + '}';
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setGifPlayTime(Integer gifPlayTime) {
        this.gifPlayTime = gifPlayTime;
    }

    public Date getCreationDate() {
        return creationDate;
    }
}
