package com.albetia.youguang.im.xmpp.listener;

import com.albetia.youguang.im.model.message.ChatMessage;

/** A chat screen's view of its conversation: send states and new messages (called on the main thread). */
public interface ChatMessageListener {
    /** state 0 sending, 1 sent, 2 failed, of the message with this database _id */
    void onMessageSendStateChange(int messageState, int msgId);

    /** @return true when the screen shows the conversation of fromUserId (the message is then read) */
    boolean onNewMessage(String fromUserId, ChatMessage message, boolean isGroupMsg);
}
