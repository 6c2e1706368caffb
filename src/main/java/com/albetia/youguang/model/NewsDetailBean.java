/*
 * Plain holder for one news or resource record: click count, cover image URL, title, id, type and
 * summary. Several fields are typed as Object, so their concrete type depends on whatever fills
 * them. There is no logic beyond getters and setters.
 */
package com.albetia.youguang.model;

public class NewsDetailBean {

    /**
     * Declared as Object, so callers must check the runtime type before casting. The same applies
     * to extendPhoto, resDate and both category fields.
     */
    private Object area;
    /**
     * Primitive int, so it reads 0 when never set, while the reference fields read null.
     */
    private int clicks;
    private String converImgUrl;
    private Object extendPhoto;
    /**
     * Not a String, so any date formatting has to handle whatever object was stored here.
     */
    private Object resDate;
    private String resId;
    private String resTitle;
    private Object resTopNewsCategoryId;
    private Object resTopNewsCategoryName;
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

    public Object getResDate() {
        return resDate;
    }

    public String getResId() {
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

    public void setResDate(Object resDate) {
        this.resDate = resDate;
    }

    public void setResId(String resId) {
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

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
