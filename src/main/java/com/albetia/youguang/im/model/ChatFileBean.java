/*
 * Holds one entry of a conversation's file list as parsed by Gson: its URLs, file name, upload
 * time, and size and length kept as strings, plus a local selection flag.
 */
package com.albetia.youguang.im.model;

/** A file sent in a conversation, as listed by the chat-file list (Gson). */
public class ChatFileBean {
    private String id;
    private String originalUrl;
    private String thumbnailUrl;
    private String originalFileName;
    private String uploadTime;
    /** bytes */
    private String size;
    /** video length, ms */
    private String length;
    /**
     * Gson skips transient fields, so checked is never read from or written to JSON and starts
     * false on every parsed item.
     */
    private transient boolean checked;

    public String getId() { return id; }
    public String getOriginalUrl() { return originalUrl; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public String getOriginalFileName() { return originalFileName; }
    public String getUploadTime() { return uploadTime; }
    public String getSize() { return size; }
    public String getLength() { return length; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
