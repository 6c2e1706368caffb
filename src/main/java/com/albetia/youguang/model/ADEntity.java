/*
 * Plain holder of three strings for one advertisement, with setters for filling it and getters for
 * reading it.
 */
package com.albetia.youguang.model;

/**
 * One advertisement or banner of content/show/index.
 */
public class ADEntity {

    /**
     * The picture address and the link are stored as given, without checks.
     */
    private String imgUrl;
    private String url;
    private String title;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Prints all three fields, null ones as "null".
        return "ADEntity{imgUrl=" + imgUrl + ", url=" + url + ", title=" + title + "}";
    }
}
