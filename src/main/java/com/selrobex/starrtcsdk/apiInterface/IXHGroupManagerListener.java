/*
 * Receives group events for a registered listener: member count changes per group id, incoming
 * messages, group deletion, and being kicked from a group.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

@KeepMe
public interface IXHGroupManagerListener {
    /**
     * 群组成员有变化
     * */
    void onMembersUpdeted(String groupId,int count);
    /**
     * 收到用户消息
     * */
    void onReceivedMessage(XHIMMessage message);
    /**
     * 群被删除
     * */
    void onGroupDeleted(String groupId);
    /**
     * 被管理员踢出群
     * */
    void onSelfKicked(String groupId);
}
