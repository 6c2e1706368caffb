/*
 * Groups what a news page passes on: whether the item is collected, its collect id, an image url,
 * a push id and a text. All five are strings stored as given.
 */
package com.albetia.youguang.model;

/**
 * What a news page hands over: collect state and id, image and push id.
 */
public class NewBean {

    /**
     * Shares its name and String type with the collectId returned in GetValcode.BodyEntity.
     */
    private String collectId;
    /**
     * collectState is text, so a state check compares strings rather than reading a boolean.
     */
    private String collectState;
    private String imageUrl;
    private String pushId;
    private String text;

    public String getCollectId() {
        return collectId;
    }

    public void setCollectId(String collectId) {
        this.collectId = collectId;
    }

    public String getCollectState() {
        return collectState;
    }

    public void setCollectState(String collectState) {
        this.collectState = collectState;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "NewBean{collectId=" + collectId + ", collectState=" + collectState + ", imageUrl=" + imageUrl + ", pushId=" + pushId + ", text=" + text + "}";
    }
}
