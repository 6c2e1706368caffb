/*
 * Bundles what an upload needs to know: the chat message, the target's display name, session id,
 * user id and whether the chat is a group. Each value is given to the constructor and can be
 * replaced later through the setters.
 */
package com.albetia.youguang.im.model;

import com.albetia.youguang.im.model.message.ChatMessage;

public class UploadFileParamBean {
    private ChatMessage message;
    private String toChatName; // 昵称
    private String toChatIMId; // 对应session
    private String toUserId; // 对应具体用户
    private boolean isGroupChat; // 是否群聊

    /**
     * Stores every argument as given, without checks. Null ids or a null message pass through to
     * whoever reads them.
     */
    public UploadFileParamBean(ChatMessage message, String toChatName, String toChatIMId, String toUserId, boolean isGroupChat) {
        this.message = message;
        this.toChatName = toChatName;
        this.toChatIMId = toChatIMId;
        this.toUserId = toUserId;
        this.isGroupChat = isGroupChat;
    }

    public ChatMessage getMessage() {
        return message;
    }

    public String getToChatIMId() {
        return toChatIMId;
    }

    public String getToChatName() {
        return toChatName;
    }

    public String getToUserId() {
        return toUserId;
    }

    public boolean isGroupChat() {
        return isGroupChat;
    }

    /**
     * Changes only the flag. The ids already stored are not updated to match.
     */
    public void setGroupChat(boolean groupChat) {
        isGroupChat = groupChat;
    }

    public void setMessage(ChatMessage message) {
        this.message = message;
    }

    public void setToChatIMId(String toChatIMId) {
        this.toChatIMId = toChatIMId;
    }

    public void setToChatName(String toChatName) {
        this.toChatName = toChatName;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }
}
