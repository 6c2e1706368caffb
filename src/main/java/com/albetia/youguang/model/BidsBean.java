/*
 * Plain mutable record of one published resource: id, title, type, summary, cover image URL, area,
 * click count, date, category id and name, and an untyped extra photo value. Several getters
 * return Object although their fields and setters use String or Date, so callers must cast to read
 * them as those types.
 */
package com.albetia.youguang.model;

import java.util.Date;

public class BidsBean {
    private String area;
    /**
     * clicks is a primitive int, so it reads 0 until set.
     */
    private int clicks;
    private String converImgUrl;
    /**
     * Typed Object, so it holds whatever the setter is given; nothing here constrains its shape.
     */
    private Object extendPhoto;
    /**
     * java.util.Date is mutable, and the getter returns this same instance.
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

    public void setArea(String area) {
        this.area = area;
    }

    public int getClicks() {
        return clicks;
    }

    public void setClicks(int clicks) {
        this.clicks = clicks;
    }

    public String getConverImgUrl() {
        return converImgUrl;
    }

    public void setConverImgUrl(String converImgUrl) {
        this.converImgUrl = converImgUrl;
    }

    public Object getExtendPhoto() {
        return extendPhoto;
    }

    public void setExtendPhoto(Object extendPhoto) {
        this.extendPhoto = extendPhoto;
    }

    public Object getResDate() {
        return resDate;
    }

    public void setResDate(Date resDate) {
        this.resDate = resDate;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getResTitle() {
        return resTitle;
    }

    public void setResTitle(String resTitle) {
        this.resTitle = resTitle;
    }

    public Object getResTopNewsCategoryId() {
        return resTopNewsCategoryId;
    }

    public void setResTopNewsCategoryId(String resTopNewsCategoryId) {
        this.resTopNewsCategoryId = resTopNewsCategoryId;
    }

    public Object getResTopNewsCategoryName() {
        return resTopNewsCategoryName;
    }

    public void setResTopNewsCategoryName(String resTopNewsCategoryName) {
        this.resTopNewsCategoryName = resTopNewsCategoryName;
    }

    public String getResType() {
        return resType;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
