/*
 * Serializable holder for the parameters of one chat: the peer's id, name and profile image, the
 * IM user id, the chat type, an optional group notice, an optional message and a checked flag.
 * Every field is read and written through plain getters and setters. Because the class is
 * Serializable, every non-null groupNotice or message must itself be serializable, or writing the
 * object fails with NotSerializableException.
 */
package com.albetia.youguang.im.model;

import com.albetia.youguang.im.model.message.ChatMessage;

import java.io.Serializable;

public class ChatParamEntity implements Serializable {
    /**
     * The fixed serialVersionUID keeps earlier serialized copies readable after compatible field
     * changes. Changing it makes them fail to deserialize.
     */
    private static final long serialVersionUID = 7281961756768357014L;
    private String toChatUserId;
    private String toChatName;
    private String toProfileImg;
    private String imUserId;
    private int chatType;
    private NoticeTipEntity groupNotice;
    private ChatMessage message;
    private boolean isChecked  = false;

    /**
     * Leaves imUserId, toProfileImg, groupNotice and message null and isChecked false. Callers
     * fill those in through the setters.
     */
    public ChatParamEntity(String toChatUserId, String toChatName, int chatType) {
        this.toChatUserId = toChatUserId;
        this.toChatName = toChatName;
        this.chatType = chatType;
    }

    /**
     * With this constructor every string and object field starts null and chatType starts at 0.
     */
    public ChatParamEntity() {
    }

    public int getChatType() {
        return chatType;
    }

    public NoticeTipEntity getGroupNotice() {
        return groupNotice;
    }

    public String getImUserId() {
        return imUserId;
    }

    public ChatMessage getMessage() {
        return message;
    }

    public String getToChatName() {
        return toChatName;
    }

    public String getToChatUserId() {
        return toChatUserId;
    }

    public String getToProfileImg() {
        return toProfileImg;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setGroupNotice(NoticeTipEntity groupNotice) {
        this.groupNotice = groupNotice;
    }

    public void setImUserId(String imUserId) {
        this.imUserId = imUserId;
    }

    public void setMessage(ChatMessage message) {
        this.message = message;
    }

    public void setToChatName(String toChatName) {
        this.toChatName = toChatName;
    }

    public void setToChatUserId(String toChatUserId) {
        this.toChatUserId = toChatUserId;
    }

    public void setToProfileImg(String toProfileImg) {
        this.toProfileImg = toProfileImg;
    }

    /**
     * Prints only the peer id, name, chat type and group notice. The profile image, IM user id,
     * message and checked flag are left out.
     */
    @Override
    public String toString() {
        return "ChatParamEntity{" +
                "toChatUserId='" + toChatUserId + '\'' +
                ", toChatName='" + toChatName + '\'' +
                ", chatType=" + chatType +
                ", groupNotice=" + groupNotice +
                '}';
    }
}
