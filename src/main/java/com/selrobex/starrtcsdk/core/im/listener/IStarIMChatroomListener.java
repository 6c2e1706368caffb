/*
 * Receives chatroom events in three groups. Room lifecycle covers joined, left, kicked, and
 * status, error and code values. Messages cover incoming and sent ones. Per-user changes cover
 * join, leave, mute, ban, role, level, state and removal. Room-scoped callbacks carry a roomId and
 * user-scoped ones carry a userId, while onChatroomAttrChanged passes a key/value attribute pair.
 */
package com.selrobex.starrtcsdk.core.im.listener;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

public interface IStarIMChatroomListener {
    void onChatroomJoined();
    void onChatroomStatus(int status);
    void onChatroomMessage(XHIMMessage msg);
    void onChatroomUserJoin(String userId);
    void onChatroomUserCount(String roomId, int count);
    void onChatroomUserEvent(String roomId, int eventType, String extra);
    void onChatroomUserUpdate(String roomId, String extra);
    void onChatroomLeft();
    void onChatroomError(int code);
    void onChatroomMessageSent(XHIMMessage msg);
    void onChatroomUserLeave(String userId);
    void onChatroomUserMute(String roomId, int duration);
    void onChatroomUserNotice(String roomId, String message);
    void onChatroomKicked();
    void onChatroomCode(int code);
    void onChatroomUserBan(String roomId);
    void onChatroomUserRole(String userId, int role);
    void onChatroomAttrChanged(String key, String value);
    void onChatroomUserRemoved(String userId);
    void onChatroomUserLevel(String userId, int level);
    void onChatroomUserState(String userId, int state);
}
