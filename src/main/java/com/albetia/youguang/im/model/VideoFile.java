/*
 * Describes one video recorded on this device: its owner, local path, length, size, creation time
 * and description. It is a plain holder with getters and setters for storage and listing.
 */
package com.albetia.youguang.im.model;

/** A video recorded on this device (VideoFileDao). */
public class VideoFile {
    /**
     * Local row key; 0 until set, which tells a new record from a stored one.
     */
    private int _id;
    private String ownerId;
    private String filePath;
    /**
     * fileLength and fileSize are separate longs; neither is derived from the other here, so both
     * must be set.
     */
    private long fileLength;
    private long fileSize;
    /**
     * createTime is a String, so it keeps whatever format the writer used, and sorting on it is
     * textual.
     */
    private String createTime;
    private String desc;

    public int get_id() { return _id; }
    public void set_id(int _id) { this._id = _id; }
    public String getOwnerId() { return ownerId; }
    public void setOwnerId(String ownerId) { this.ownerId = ownerId; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public long getFileLength() { return fileLength; }
    public void setFileLength(long fileLength) { this.fileLength = fileLength; }
    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
}
