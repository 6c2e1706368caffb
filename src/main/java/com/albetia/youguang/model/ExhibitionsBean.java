/*
 * Holds one resource item: id, title, type, summary, cover image URL, click count, date and
 * category id and name, plus area and extendPhoto kept as Object. Setters store values unchanged,
 * with no validation, and every reference field starts null. Some getters return a wider type than
 * their field, so callers must cast the result back.
 */
package com.albetia.youguang.model;

import java.util.Date;

public class ExhibitionsBean {

    /**
     * Typed as Object, so it holds whatever value was set and the caller must know the real type
     * to cast it.
     */
    private Object area;
    /**
     * A primitive that defaults to 0, so an item with no click count reads as zero.
     */
    private int clicks;
    private String converImgUrl;
    private Object extendPhoto;
    /**
     * Stored as a java.util.Date. getResDate() returns it as Object, so callers cast it back to
     * Date before use.
     */
    private Date resDate;
    private String resId;
    private String resTitle;
    private String resTopNewsCategoryId;
    private String resTopNewsCategoryName;
    private String resType;
    private String summary;

    public Object getArea() {
        return area;
    }

    public int getClicks() {
        return clicks;
    }

    public String getConverImgUrl() {
        return converImgUrl;
    }

    public Object getExtendPhoto() {
        return extendPhoto;
    }

    /**
     * Returns the Date field as Object; cast it to Date before reading the time.
     */
    public Object getResDate() {
        return resDate;
    }

    public String getResId() {
        return resId;
    }

    public String getResTitle() {
        return resTitle;
    }

    /**
     * The field is a String, so the returned Object can be cast to String. It is null until set.
     */
    public Object getResTopNewsCategoryId() {
        return resTopNewsCategoryId;
    }

    public Object getResTopNewsCategoryName() {
        return resTopNewsCategoryName;
    }

    public String getResType() {
        return resType;
    }

    public String getSummary() {
        return summary;
    }

    public void setArea(Object area) {
        this.area = area;
    }

    public void setClicks(int clicks) {
        this.clicks = clicks;
    }

    public void setConverImgUrl(String converImgUrl) {
        this.converImgUrl = converImgUrl;
    }

    public void setExtendPhoto(Object extendPhoto) {
        this.extendPhoto = extendPhoto;
    }

    public void setResDate(Date resDate) {
        this.resDate = resDate;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setResTitle(String resTitle) {
        this.resTitle = resTitle;
    }

    public void setResTopNewsCategoryId(String resTopNewsCategoryId) {
        this.resTopNewsCategoryId = resTopNewsCategoryId;
    }

    public void setResTopNewsCategoryName(String resTopNewsCategoryName) {
        this.resTopNewsCategoryName = resTopNewsCategoryName;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
