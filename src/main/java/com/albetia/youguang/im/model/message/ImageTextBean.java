/*
 * Read-only holder for an image-text message's title, link, note and picture; it has no setters,
 * so values arrive only by field reflection.
 */
package com.albetia.youguang.im.model.message;

/** Content of an image-text message (type 80), read with Gson. */
public class ImageTextBean {
    private String title;
    private String url;
    private String note;
    private String img;

    public String getTitle() { return title; }
    public String getUrl() { return url; }
    public String getNote() { return note; }
    public String getImg() { return img; }
}
