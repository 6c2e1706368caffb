/*
 * Holds one collected resource as a serializable value: collect id and time, message id,
 * coordinates, title, type, URL, source and several fields typed as Object. There is no declared
 * serialVersionUID, so Java computes one from the class's structure, and changes to fields or
 * methods can alter it and break reading of earlier serialized copies. Every Object field must
 * hold a serializable value, or null, when the object is written. Setters store values unchanged.
 */
package com.albetia.youguang.model;

import java.io.Serializable;

public class ImMessageBean implements Serializable {

    /**
     * Object-typed, so it accepts a number, a string or null. Readers must check the runtime type
     * before using it as a count.
     */
    private Object clicks;
    private String collectId;
    /**
     * Kept as plain text; no date parsing happens here.
     */
    private String collectTime;
    /**
     * Stored apart from coverImg, so setting one leaves the other unchanged.
     */
    private Object converImgUrl;
    private Object coverImg;
    private Object extendPhoto;
    private String imMessageId;
    /**
     * Doubles default to 0.0, so an unset location reads as latitude 0 and longitude 0, which
     * looks like a real point.
     */
    private double lat;
    private double lon;
    private Object mediaTime;
    /**
     * Object-typed, so the stored form of the date is whatever the setter received.
     */
    private Object resDate;
    private Object resId;
    private String resTitle;
    private Object resTopNewsCategoryId;
    private Object resTopNewsCategoryName;
    private String resType;
    /**
     * Null until set; the getter does not replace null.
     */
    private String resUrl;
    private String source;
    private String sourceType;
    private Object summary;
    /**
     * Untyped like the other Object fields; it is written during serialization only if its value
     * is serializable.
     */
    private Object wallArticleType;

    public Object getClicks() {
        return clicks;
    }

    public String getCollectId() {
        return collectId;
    }

    public String getCollectTime() {
        return collectTime;
    }

    public Object getConverImgUrl() {
        return converImgUrl;
    }

    public Object getCoverImg() {
        return coverImg;
    }

    public Object getExtendPhoto() {
        return extendPhoto;
    }

    public String getImMessageId() {
        return imMessageId;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public Object getMediaTime() {
        return mediaTime;
    }

    public Object getResDate() {
        return resDate;
    }

    public Object getResId() {
        return resId;
    }

    public String getResTitle() {
        return resTitle;
    }

    public Object getResTopNewsCategoryId() {
        return resTopNewsCategoryId;
    }

    public Object getResTopNewsCategoryName() {
        return resTopNewsCategoryName;
    }

    public String getResType() {
        return resType;
    }

    public String getResUrl() {
        return resUrl;
    }

    public String getSource() {
        return source;
    }

    public String getSourceType() {
        return sourceType;
    }

    public Object getSummary() {
        return summary;
    }

    public Object getWallArticleType() {
        return wallArticleType;
    }

    public void setClicks(Object clicks) {
        this.clicks = clicks;
    }

    public void setCollectId(String collectId) {
        this.collectId = collectId;
    }

    public void setCollectTime(String collectTime) {
        this.collectTime = collectTime;
    }

    public void setConverImgUrl(Object converImgUrl) {
        this.converImgUrl = converImgUrl;
    }

    public void setCoverImg(Object coverImg) {
        this.coverImg = coverImg;
    }

    public void setExtendPhoto(Object extendPhoto) {
        this.extendPhoto = extendPhoto;
    }

    public void setImMessageId(String imMessageId) {
        this.imMessageId = imMessageId;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setMediaTime(Object mediaTime) {
        this.mediaTime = mediaTime;
    }

    public void setResDate(Object resDate) {
        this.resDate = resDate;
    }

    public void setResId(Object resId) {
        this.resId = resId;
    }

    public void setResTitle(String resTitle) {
        this.resTitle = resTitle;
    }

    public void setResTopNewsCategoryId(Object resTopNewsCategoryId) {
        this.resTopNewsCategoryId = resTopNewsCategoryId;
    }

    public void setResTopNewsCategoryName(Object resTopNewsCategoryName) {
        this.resTopNewsCategoryName = resTopNewsCategoryName;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setSummary(Object summary) {
        this.summary = summary;
    }

    public void setWallArticleType(Object wallArticleType) {
        this.wallArticleType = wallArticleType;
    }
}
