/*
 * Holds one message's numeric type and three strings, and has no logic of its own.
 */
package com.albetia.youguang.model;

/**
 * A system push message: its type and what it refers to.
 */
public class PushMsgSystemEntity {

    /**
     * This is a primitive int, so an instance whose type is never set reads 0 rather than null.
     * Callers comparing against type codes should expect 0 for a missing value.
     */
    private int type;
    private String bizInfo;
    private String content;
    private String applyId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBizInfo() {
        return bizInfo;
    }

    public void setBizInfo(String bizInfo) {
        this.bizInfo = bizInfo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    @Override
    public String toString() {
        return "PushMsgSystemEntity{type=" + type + ", bizInfo=" + bizInfo + ", content=" + content + ", applyId=" + applyId + "}";
    }
}
