/*
 * Serializable holder of one cloud file. It keeps the file's id, names, address, size, type, path
 * and upload time as strings, plus two boolean flags.
 */
package com.albetia.youguang.model;

import java.io.Serializable;

/**
 * A file of the cloud disk.
 */
public class CloudFileBean implements Serializable {

    /**
     * A fixed version id means adding or removing fields does not make serialized copies
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * The names are plural, but each field is a single String; the size is text too and must be
     * parsed before any arithmetic.
     */
    private String fileNames;
    private String fileUrls;
    private String fileSizes;
    private String fileType;
    private String filePath;
    private String uploadTime;
    /**
     * Both flags default to false and have their own setters, so an item can be marked without
     * touching the file data.
     */
    private boolean checked;
    private boolean groupLabel;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileNames() {
        return fileNames;
    }

    public void setFileNames(String fileNames) {
        this.fileNames = fileNames;
    }

    public String getFileUrls() {
        return fileUrls;
    }

    public void setFileUrls(String fileUrls) {
        this.fileUrls = fileUrls;
    }

    public String getFileSizes() {
        return fileSizes;
    }

    public void setFileSizes(String fileSizes) {
        this.fileSizes = fileSizes;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isGroupLabel() {
        return groupLabel;
    }

    public void setGroupLabel(boolean groupLabel) {
        this.groupLabel = groupLabel;
    }

    @Override
    public String toString() {
        // Prints every field, flags included.
        return "CloudFileBean{id=" + id + ", fileNames=" + fileNames + ", fileUrls=" + fileUrls + ", fileSizes=" + fileSizes + ", fileType=" + fileType + ", filePath=" + filePath + ", uploadTime=" + uploadTime + ", checked=" + checked + ", groupLabel=" + groupLabel + "}";
    }
}
