/*
 * Pairs a reply text with the ChatMessage it answers. Both fields start null until their setters
 * are called.
 */
package com.albetia.youguang.im.model.message;

public class ReplyMessage {
    private String reply;
    private ChatMessage oldMessage;

    public ChatMessage getOldMessage() {
        return oldMessage;
    }

    public String getReply() {
        return reply;
    }

    public void setOldMessage(ChatMessage oldMessage) {
        this.oldMessage = oldMessage;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }
}
