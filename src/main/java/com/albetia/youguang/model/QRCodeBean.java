/*
 * Holds one decoded QR code as a flat record, with fields for every kind side by side. Because it
 * is Serializable, it can travel as a single object, for example as an Intent extra.
 */
package com.albetia.youguang.model;

import java.io.Serializable;

/**
 * Content of a scanned QR code: type 1 web login (source, uuid, url), type 2 a chat group.
 */
public class QRCodeBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps instances written before a compatible change readable
     * afterwards. Change it only when old serialized copies must be rejected.
     */
    private static final long serialVersionUID = 1L;

    /**
     * This is a plain int and nothing checks it against the fields that are filled. Readers should
     * branch on type and ignore the fields of the other kind, which stay null, or 0 for userCount.
     */
    private int type;
    private String source;
    private String uuid;
    private String url;
    private String groupId;
    private String groupName;
    private String jid;
    private String profileImg;
    /**
     * This is primitive, so an absent count reads as 0, not null.
     */
    private int userCount;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getProfileImg() {
        return profileImg;
    }

    public void setProfileImg(String profileImg) {
        this.profileImg = profileImg;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    @Override
    public String toString() {
        return "QRCodeBean{type=" + type + ", source=" + source + ", uuid=" + uuid + ", url=" + url + ", groupId=" + groupId + ", groupName=" + groupName + ", jid=" + jid + ", profileImg=" + profileImg + ", userCount=" + userCount + "}";
    }
}
