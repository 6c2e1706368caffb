/*
 * Receives socket-level traffic: a status code, inbound messages, generic events named by a type
 * string, and each stage of an outbound message (acked, sent, failed, delivered) as an
 * XHIMMessage.
 */
package com.selrobex.starrtcsdk.core.im.callback;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

public interface IStarSocketCallback {
    void onSocketStatus(int msgIndex);
    void onMessageReceived(XHIMMessage msg);
    void onEvent(String eventType, Object data);
    void onMessageAck(XHIMMessage msg);
    void onMessageSent(XHIMMessage msg);
    void onMessageFailed(XHIMMessage msg);
    void onMessageDelivered(XHIMMessage msg);
}
