/*
 * Holds one chat group as a serializable value: id, name, member count, image, a ChatMessage, chat
 * type, a checked flag, an underline flag and a jId. Because the class is Serializable, a non-null
 * ChatMessage in the message field must also be serializable, or writing the object throws
 * NotSerializableException. Setters overwrite fields with no checks.
 */
package com.albetia.youguang.model;

import com.albetia.youguang.im.model.message.ChatMessage;

import java.io.Serializable;

public class ChatgroupsEntity implements Serializable {
    private String groupId;
    private String groupName;
    private int userCount;
    private String profileImg;
    private ChatMessage message;
    private int chatType;
    private boolean checked;
    /**
     * The initializer runs before every constructor body, so the two-field and no-argument
     * constructors keep this at true; only the four-argument constructor can change it at
     * creation.
     */
    private boolean hasUnderline = true;    // 是否有下划线
    private String jId;

    /**
     * Sets only id, name and count. The rest keep their defaults: null references, chatType 0,
     * checked false and hasUnderline true.
     */
    public ChatgroupsEntity(String groupId, String groupName, int userCount) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.userCount = userCount;
    }

    /**
     * Same as the three-argument form but also sets the underline flag. Passing false here is the
     * only way to start with it off without calling the setter.
     */
    public ChatgroupsEntity(String groupId, String groupName, int userCount, boolean hasUnderline) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.userCount = userCount;
        this.hasUnderline = hasUnderline;
    }

    /**
     * Leaves every field at its default, with hasUnderline still true.
     */
    public ChatgroupsEntity() {
        super();
    }

    public int getChatType() {
        return chatType;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public ChatMessage getMessage() {
        return message;
    }

    public String getProfileImg() {
        return profileImg;
    }

    public int getUserCount() {
        return userCount;
    }

    public String getjId() {
        return jId;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isHasUnderline() {
        return hasUnderline;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    /**
     * The checked flag is stored on the item itself, so selection state travels with the object
     * wherever it is passed or serialized.
     */
    public void setChecked(boolean isCheck) {
        this.checked = isCheck;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setHasUnderline(boolean hasUnderline) {
        this.hasUnderline = hasUnderline;
    }

    public void setMessage(ChatMessage message) {
        this.message = message;
    }

    public void setProfileImg(String profileImg) {
        this.profileImg = profileImg;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public void setjId(String jId) {
        this.jId = jId;
    }

    /**
     * Leaves out message, chatType and checked, so two objects that differ only in those fields
     * print the same text.
     */
    @Override
    public String toString() {
        return "ChatgroupsEntity{" +
                "groupId='" + groupId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", userCount=" + userCount +
                ", profileImg='" + profileImg + '\'' +
                ", hasUnderline=" + hasUnderline +
                ", jId='" + jId + '\'' +
                '}';
    }

    /**
     * The fixed serialVersionUID keeps earlier serialized instances readable after compatible
     * edits to the class. Changing the number makes that stored data fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 8483082023664242231L;
}
