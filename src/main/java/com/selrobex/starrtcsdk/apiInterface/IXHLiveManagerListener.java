package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

/**
 * Callbacks for a live room. Results of applyToBroadcaster and inviteToBroadcaster come back here
 * as onApplyResponsed and onInviteResponsed with an XHLiveJoinResult. Incoming requests arrive as
 * onApplyBroadcast and onInviteBroadcast with the room id.
 */
@KeepMe
public interface IXHLiveManagerListener {
    /**
     * 直播间成员有变化
     * */
    void onMembersUpdated(int num);
    /**
     * 收到用户消息
     * */
    void onReceivedMessage(XHIMMessage msg);
    /**
     * 观众收到该回调，说明已被禁言
     * */
    void onSelfMuted(int minute);
    /**
     * 观众收到改回调，说明已被踢出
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
     * 直播内部错误
     * @param liveId        出错的直播id
     * */
    void onLiveError(String liveId, String error);
    /**
     * 自己申请的上麦被response
     * @param memberId      用户id
     * @param result        用户操作的结果XHConstants.XHLiveJoinResult
     * */
    void onApplyResponsed(String memberId, XHConstants.XHLiveJoinResult result);
    /**
     * 管理员邀请的上麦被response
     * @param memberId      用户id
     * @param result        用户操作的结果XHConstants.XHLiveJoinResult
     * */
    void onInviteResponsed(String memberId, XHConstants.XHLiveJoinResult result);
    /**
     * 观众申请上麦
     * @param memberId 申请人的成员id
     * */
    void onApplyBroadcast(String roomId, String memberId);
    /**
     * 管理员特定邀请某用户上麦
     * @param memberId 成员id
     * */
    void onInviteBroadcast(String roomId, String memberId);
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
