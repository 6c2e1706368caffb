/*
 * Declares one-to-one chat: register a listener, send a message with offline delivery or
 * online-only, and wipe local data. Both send methods return the XHIMMessage and report through
 * IXHResultCallback.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

@KeepMe
public interface IXHChatManager {
    /**
     * 添加监听器
     * */
    void                addListener(IXHChatManagerListener listener);
    /***
     * 发送可以离线的关键消息，单聊消息
     * */
    XHIMMessage         sendMessage(String to, String content, IXHResultCallback callback);
    /***
     * 发送不离线的非关键消息，单聊消息
     * */
    XHIMMessage         sendOnlineMessage(String to, String content, IXHResultCallback callback);
    /**
     * 删除该管理器内所有本地数据
     * */
    void                clear();
}
