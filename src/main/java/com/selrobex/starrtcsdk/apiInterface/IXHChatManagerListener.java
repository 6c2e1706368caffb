/*
 * Receives incoming one-to-one chat, split into system messages and user messages, each passed as
 * an XHIMMessage.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

@KeepMe
public interface IXHChatManagerListener {
    /**
     * 收到系统消息
     * */
    void        onReceivedSystemMessage(XHIMMessage msg);
    /**
     * 收到用户消息
     * */
    void        onReceivedMessage(XHIMMessage msg);
}
