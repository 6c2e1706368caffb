/*
 * Holds one row of the message list: a type code, a count, a send date, a preview text and, for
 * chat rows, the Friend the row belongs to. Nothing here ties friend to type, so friend stays null
 * unless it is set, whatever the type.
 */
package com.albetia.youguang.model;

import com.albetia.youguang.im.model.Friend;

/**
 * One row of the message centre: type 1 system, 2 work assistant, 3 group notices, 4 a chat (friend).
 */
public class MessageCenterEntity {

    private int type;
    /**
     * count defaults to 0 and has no bound. sendDate is kept as text and never parsed.
     */
    private int count;
    private String sendDate;
    private String message;
    private Friend friend;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getSendDate() {
        return sendDate;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Friend getFriend() {
        return friend;
    }

    public void setFriend(Friend friend) {
        this.friend = friend;
    }

    @Override
    public String toString() {
        return "MessageCenterEntity{type=" + type + ", count=" + count + ", sendDate=" + sendDate + ", message=" + message + ", friend=" + friend + "}";
    }
}
