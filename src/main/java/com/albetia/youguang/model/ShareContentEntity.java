/*
 * Carries one share request as a flat record. shareType selects which of the other fields matter,
 * and the rest can stay null. It is Serializable, so the whole request can be passed along as one
 * object.
 */
package com.albetia.youguang.model;

import java.io.Serializable;

/**
 * What to share: shareType 1 text, 2 image, 4 web page (unless set), 6 video, 8 file.
 */
public class ShareContentEntity implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored or passed copies readable across compatible changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The initializer runs in every constructor call, so a new instance reports 4 until
     * setShareType changes it. Java deserialization restores the saved value instead of rerunning
     * this initializer.
     */
    private int shareType = 4;
    private String title;
    private String text;
    private String titleUrl;
    private String url;
    private String imageUrl;
    private String imagePath;
    private String coverUrl;
    /**
     * This is a string, not a number, so it keeps whatever text the sender put in. Nothing here
     * parses or validates it.
     */
    private String fileSizes;

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getFileSizes() {
        return fileSizes;
    }

    public void setFileSizes(String fileSizes) {
        this.fileSizes = fileSizes;
    }

    @Override
    public String toString() {
        return "ShareContentEntity{shareType=" + shareType + ", title=" + title + ", text=" + text + ", titleUrl=" + titleUrl + ", url=" + url + ", imageUrl=" + imageUrl + ", imagePath=" + imagePath + ", coverUrl=" + coverUrl + ", fileSizes=" + fileSizes + "}";
    }
}
