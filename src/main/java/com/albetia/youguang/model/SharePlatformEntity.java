/*
 * Pairs a label, an icon resource id and a type string for one share target, and can carry the
 * content to share. The constructor fills the first three fields.
 */
package com.albetia.youguang.model;

/**
 * One target of the share grid: name, icon and platform type.
 */
public class SharePlatformEntity {

    private String name;
    private int iconRes;
    private String type;
    /**
     * This is not set by the constructor and stays null until setShareContentEntity is called.
     * Code reading it must handle null.
     */
    private ShareContentEntity shareContentEntity;

    public SharePlatformEntity(String name, int iconRes, String type) {
        this.name = name;
        this.iconRes = iconRes;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ShareContentEntity getShareContentEntity() {
        return shareContentEntity;
    }

    public void setShareContentEntity(ShareContentEntity shareContentEntity) {
        this.shareContentEntity = shareContentEntity;
    }

    @Override
    public String toString() {
        // The printout includes the nested content's own toString, or "null" when no content is
        // attached.
        return "SharePlatformEntity{name=" + name + ", iconRes=" + iconRes + ", type=" + type + ", shareContentEntity=" + shareContentEntity + "}";
    }
}
