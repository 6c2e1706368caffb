/*
 * Serializable holder for a group notice, keeping the send date, message text, audit status,
 * sender id and group flag as strings. Callers read the audit status through getAuditStatus, which
 * substitutes "0" when none was set. They test the flag through isInGroup instead of comparing
 * inGroupFlag themselves.
 */
package com.albetia.youguang.model;

import android.text.TextUtils;

import java.io.Serializable;

public class MessageGroupNoticeEntity implements Serializable {

    /**
     * Fixed version id. Java serialization refuses stored instances whose id differs, so changing
     * this number makes objects already serialized unreadable.
     */
    private static final long serialVersionUID = 3483570943066167733L;
    private String sendDate;
    private String message;
    private String auditStatus;
    private String sendId;
    private String inGroupFlag;//群聊是否在群里面 0不在群，1 在群里面

    public String getAuditStatus() {
        // A null status, as the no-argument constructor leaves it, reads as "0". An empty string
        // is returned unchanged.
        return (auditStatus == null) ? "0" : auditStatus;
    }

    public String getInGroupFlag() {
        return inGroupFlag;
    }

    public String getMessage() {
        return message;
    }

    public String getSendDate() {
        return sendDate;
    }

    public String getSendId() {
        return sendId;
    }

    public boolean isInGroup(){
        // TextUtils.equals is null-safe, so a null flag, "0" or any text other than exactly "1"
        // gives false.
        if (TextUtils.equals("1",inGroupFlag)){
            return true;
        }
        return false;
    }

    public MessageGroupNoticeEntity() {
    }

    public MessageGroupNoticeEntity(String sendDate, String message, String auditStatus) {
        this.sendDate = sendDate;
        this.message = message;
        this.auditStatus = auditStatus;
    }

    public MessageGroupNoticeEntity(String sendDate, String message, String auditStatus, String sendId) {
        this.sendDate = sendDate;
        this.message = message;
        this.auditStatus = auditStatus;
        this.sendId = sendId;
    }

    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }

    public void setInGroupFlag(String inGroupFlag) {
        this.inGroupFlag = inGroupFlag;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    @Override
    public String toString() {
        return "MessageGroupNoticeEntity{" +
                "sendDate='" + sendDate + '\'' +
                ", message='" + message + '\'' +
                ", auditStatus='" + auditStatus + '\'' +
                ", sendId='" + sendId + '\'' +
                '}';
    }
}
