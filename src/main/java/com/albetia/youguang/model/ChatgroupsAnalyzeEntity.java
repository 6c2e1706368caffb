/*
 * Serializable record of a chat group id, group name, sender id and an audit status flag, with an
 * empty constructor and one that sets the three strings.
 */
package com.albetia.youguang.model;

import java.io.Serializable;

public class ChatgroupsAnalyzeEntity implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized forms compatible when fields are added.
     */
    private static final long serialVersionUID = 3483570943066167733L;
    private String groupId;
    private String groupname;
    private String sendId;
    /**
     * Exposed through isAuditStatus() and setAuditStatus(); neither constructor sets it, so it
     * starts false.
     */
    private boolean isAuditStatus;
    public ChatgroupsAnalyzeEntity(){}
    public ChatgroupsAnalyzeEntity(String groupId, String groupname, String sendId) {
        this.groupId = groupId;
        this.groupname = groupname;
        this.sendId = sendId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupname() {
        return groupname;
    }

    public String getSendId() {
        return sendId;
    }

    public boolean isAuditStatus() {
        return isAuditStatus;
    }

    public void setAuditStatus(boolean auditStatus) {
        isAuditStatus = auditStatus;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    @Override
    public String toString() {
        return "ChatgroupsAnalyzeEntity{" +
                "groupId='" + groupId + '\'' +
                ", groupname='" + groupname + '\'' +
                ", sendId='" + sendId + '\'' +
                ", isAuditStatus=" + isAuditStatus +
                '}';
    }
}
