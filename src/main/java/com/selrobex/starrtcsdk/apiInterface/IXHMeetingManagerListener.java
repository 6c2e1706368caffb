/*
 * Receives meeting events for a registered listener: member count changes, meeting and private
 * messages, being muted or kicked, realtime data bytes with a sender id, meeting errors, members
 * joining or leaving, and push stream errors.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

/**
 * The join, leave and error callbacks carry the meeting id, so one listener can tell which meeting
 * an event belongs to.
 */
@KeepMe
public interface IXHMeetingManagerListener {
    /**
     * 会议成员有变化
     * */
    void onMembersUpdated(int num);
    /**
     * 收到用户消息
     * */
    void onReceivedMessage(XHIMMessage msg);
    /**
     * 收到该回调，说明已被禁言
     * */
    void onSelfMuted(int minute);
    /**
     * 收到该回调，说明已被踢出
     * */
    void onSelfKicked();
    /**
     * 收到私聊信息
     * */
    void onReceivePrivateMessage(XHIMMessage msg);
    /**
     * 实时数据回调
     * */
    void onReceiveRealtimeData(byte[] data, String id);
    /**
     * 会议内部错误
     * @param meetingId        出错的会议id
     * */
    void onMeetingError(String meetingId, String error);
    /**
     * 有成员加入会议
     * @param memberId      加入的成员id
     * */
    void onJoined(String meetingId, String memberId);
    /**
     * 有成员离开会议
     * @param memberId      离开的成员id
     * */
    void onLeft(String meetingId, String memberId);
    /**
     * 推流出错
     * */
    void onPushStreamError(String error);
}
