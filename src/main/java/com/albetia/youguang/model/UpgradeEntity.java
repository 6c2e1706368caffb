/*
 * Holds one offered app version as plain fields. The id is the only boxed value, and every int
 * field reads 0 when absent.
 */
package com.albetia.youguang.model;

/**
 * A version on offer (appinfo/upgrade/get) and how often its dialog was dismissed here (clickCount).
 */
public class UpgradeEntity {

    /**
     * This is a boxed Long, so unlike the int fields it can be null. Unboxing it into a long
     * without a check throws a NullPointerException.
     */
    private Long id;
    /**
     * The version fields are plain ints, so comparing them with the installed version code is a
     * direct integer comparison. A field missing from the data reads 0.
     */
    private int version;
    private int updateVersion;
    private int updateInstall;
    private String verName;
    private String remark;
    private int appSize;
    private String downloadUrl;
    /**
     * This count is kept on the same object as the offer data and changed only through
     * setClickCount. Nothing here increments it or resets it.
     */
    private int clickCount;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(int updateVersion) {
        this.updateVersion = updateVersion;
    }

    public int getUpdateInstall() {
        return updateInstall;
    }

    public void setUpdateInstall(int updateInstall) {
        this.updateInstall = updateInstall;
    }

    public String getVerName() {
        return verName;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getAppSize() {
        return appSize;
    }

    public void setAppSize(int appSize) {
        this.appSize = appSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    @Override
    public String toString() {
        return "UpgradeEntity{id=" + id + ", version=" + version + ", updateVersion=" + updateVersion + ", updateInstall=" + updateInstall + ", verName=" + verName + ", remark=" + remark + ", appSize=" + appSize + ", downloadUrl=" + downloadUrl + ", clickCount=" + clickCount + "}";
    }
}
