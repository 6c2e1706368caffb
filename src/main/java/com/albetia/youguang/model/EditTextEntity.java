/*
 * Carries one edit request as a serializable value: the two-argument constructor fills action and
 * content, and the setters add the optional regex check with its explanation, plus the group, IM
 * user, user and state fields. No method reads another field or validates anything, so every field
 * holds exactly what the constructor or the last setter gave it.
 */
package com.albetia.youguang.model;

import java.io.Serializable;

/**
 * A text to edit on EditTextActivity(New): what is edited (action), the text and an optional check.
 */
public class EditTextEntity implements Serializable {

    /**
     * Kept fixed so that objects serialized with this field layout can still be read back after
     * recompiling, as long as later field changes stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String action;
    private String content;
    /**
     * regex and regexExplain are independent strings: nothing here compiles regex or tests content
     * against it, and both stay null unless set.
     */
    private String regex;
    private String regexExplain;
    private String groupId;
    private String imUserId;
    private String imUserName;
    private String userId;
    /**
     * state is a plain int that stays 0 when no setter runs.
     */
    private int state;

    public EditTextEntity() {
    }

    /**
     * Leaves regex, regexExplain, the ids and state at their defaults, which are null and 0.
     */
    public EditTextEntity(String action, String content) {
        this.action = action;
        this.content = content;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public String getRegexExplain() {
        return regexExplain;
    }

    public void setRegexExplain(String regexExplain) {
        this.regexExplain = regexExplain;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getImUserId() {
        return imUserId;
    }

    public void setImUserId(String imUserId) {
        this.imUserId = imUserId;
    }

    public String getImUserName() {
        return imUserName;
    }

    public void setImUserName(String imUserName) {
        this.imUserName = imUserName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "EditTextEntity{action=" + action + ", content=" + content + ", regex=" + regex + ", regexExplain=" + regexExplain + ", groupId=" + groupId + ", imUserId=" + imUserId + ", imUserName=" + imUserName + ", userId=" + userId + ", state=" + state + "}";
    }
}
