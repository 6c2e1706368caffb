/*
 * Receives chatroom events for a registered listener: member count changes, room and private
 * messages, being muted or kicked, errors as text, and room closure.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

@KeepMe
public interface IXHChatroomManagerListener {
    /**
     * 成员列表有变化
     * */
    void onMembersUpdated(int num);
    /**
     * 收到聊天室消息
     * */
    void onReceivedMessage(XHIMMessage msg);
    /**
     * 被禁言，会收到该回调
     * */
    void onSelfMuted(int minute);
    /**
     * 被踢出，会收到该回调
     * */
    void onSelfKicked();
    /**
     * 收到私聊信息
     * */
    void onReceivePrivateMessage(XHIMMessage msg);
    /**
     * 返回异常信息
     * */
    void onError(String error);
    /**
     * 聊天室关闭
     * */
    void onClosed();
}
