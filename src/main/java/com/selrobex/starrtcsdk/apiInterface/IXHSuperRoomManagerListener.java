/*
 * Receives super room events for a registered listener: member counts, room and private messages,
 * being muted or kicked, realtime data bytes with a sender id, and room errors. It also reports
 * broadcasters joining or leaving, a forced stop-play command and push stream errors.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

/**
 * The actor, stop-play and error callbacks take the room id as their first argument, even where
 * that parameter is named liveId.
 */
@KeepMe
public interface IXHSuperRoomManagerListener {
    /**
     * 房间成员有变化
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
     * 房间内部错误
     * @param liveId        出错的房间id
     * */
    void onSuperRoomError(String liveId, String error);
    /**
     * 有主播加入
     * @param actorId 加入的主播成员id
     * */
    void onActorJoined(String roomId, String actorId);
    /**
     * 有主播离开
     * @param actorId 离开的主播成员id
     * */
    void onActorLeft(String roomId, String actorId);
    /**
     * 管理员发起了强制停止播放
     * */
    void onCommandToStopPlay(String roomId);
    /**
     * 推流出错
     * */
    void onPushStreamError(String error);
}
