package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.api.XHLiveItem;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.player.StarPlayer;

/**
 * Live API. createLive, startLive, watchLive and the list methods take a live id. The rest do not
 * and act on the live the implementation currently holds, including kickMember, muteMember,
 * sendMessage and leaveLive. The four broadcaster-request methods return nothing and take no
 * callback; their outcome comes back through IXHLiveManagerListener.
 */
@KeepMe
public interface IXHLiveManager {
    /**
     * 创建一个直播
     * @param xhLiveItem         直播属性实例对象
     * */
    void                    createLive(XHLiveItem xhLiveItem, IXHResultCallback callback);
    /**
     * 开始一个直播
     * @param liveId            直播id
     * */
    void                    startLive(String liveId, IXHResultCallback callback);
    /**
     * 直播推流到RTMP
     * @param rtmpPushUrl       RTMP推流地址
     * */
    void                    pushRtmp(String rtmpPushUrl, IXHResultCallback callback);
    /**
     * 停止直播推流到RTMP
     * */
    void                    stopPushRtmp(IXHResultCallback callback);
    /**
     * 观看一个直播
     * @param liveId            直播id
     * */
    void                    watchLive(String liveId, IXHResultCallback callback);
    /**
     * 退出观看直播
     * */
    void                    leaveLive(IXHResultCallback callback);
    /**
     * 发送直播间消息
     * */
    XHIMMessage             sendMessage(String content, IXHResultCallback callback);
    /**
     * 申请上麦
     * @param liveId            直播id
     * */
    void                    applyToBroadcaster(String liveId);
    /**
     * 管理员邀请上麦
     * @param applyId           向哪个用户发起的上麦邀请
     * */
    void                    inviteToBroadcaster(String applyId);
    /**
     * 同意上麦申请
     * @param applyId           同意哪个用户的上麦申请
     * */
    void                    agreeApplyToBroadcaster(String applyId);
    /**
     * 拒绝上麦申请
     * @param applyId           拒绝哪个用户的上麦申请
     * */
    void                    refuseApplyToBroadcaster(String applyId);
    /**
     * 同意管理员的邀请上麦
     * @param inviteId           同意哪个用户的上麦邀请
     * */
    void                    agreeInviteToBroadcaster(String inviteId);
    /**
     * 拒绝管理员的邀请上麦
     * @param inviteId           拒绝哪个用户的上麦邀请
     * */
    void                    refuseInviteToBroadcaster(String inviteId);
    /**
     * 向观众发送指令
     * */
    void                    commandToAudience(String command);
    /**
     * 变为观众
     * */
    void                    changeToAudience(IXHResultCallback callback);
    /**
     * 变为主播
     * */
    void                    changeToBroadcaster(IXHResultCallback callback);
    /**
     * 将用户画面绑定到视图
     * @param userId            使用哪个用户的画面
     * @param player            显示画面的视图
     * @param isBig             是否为大画面
     * */
    void                    attachPlayerView(String userId, StarPlayer player, Boolean isBig);
    /**
     * Takes a boxed Boolean, as do setVideoEnable and attachPlayerView's isBig.
     */
    void                    setAudioEnable(Boolean canAudio);
    void                    setVideoEnable(Boolean canVideo);
    /**
     * Changes the media type of the current session.
     */
    void setRtcMediaType(XHConstants.XHRtcMediaTypeEnum mediaType);
    /**
     * The int form picks a camera by position. The no-argument form below toggles between front
     * and back.
     */
    void                    switchCamera(int cameraPos);
    /**
     * 将画面切题为大分辨率
     * */
    void                    changeToBig(String memberId);
    /**
     * 将画面切题为小分辨率
     * */
    void                    changeToSmall(String memberId);
    /**
     * 调用前后摄像头切换参数。
     * */
    void                    switchCamera();
    void setNullVideo(Boolean videoNull);
    /**
     * 保存成员到禁言或管理员列表
     * @param liveId            直播id
     * @param type              列表类型
     * @param user              操作用户
     * @param reason            操作时长或原因
     * */
    void                    saveToList(String liveId, int type, String user, String reason, IXHResultCallback callback);
    /**
     * 从禁言或管理员列表中移除成员
     * @param liveId            直播id
     * @param type              列表类型
     * @param user              操作用户
     */
    void                    deleteFromList(String liveId, int type, String user, IXHResultCallback callback);
    /**
     * 查询禁言或管理员列表
     * @param liveId            直播id
     * @param type              列表类型
     * */
    void                    queryList(String liveId, String type, IXHResultCallback callback);
    /**
     * 踢出直播间
     * @param member            被踢出的成员id
     * */
    void                    kickMember(String member, IXHResultCallback callback);
    /**
     * 禁言成员
     * @param member            被禁言的成员id
     * @param duration          禁言时长
     * */
    void                    muteMember(String member, int duration, IXHResultCallback callback);
    /**
     * 成员解除禁言
     * @param member            被禁言的成员id
     * */
    void                    unMuteMember(String member, IXHResultCallback callback);
    /**
     * 发送私聊消息
     * @param to                私聊的人
     * */
    XHIMMessage             sendPrivateMessage(String to, String content, IXHResultCallback callback);
    /**
     * 删除该管理器内所有本地数据
     * */
    void                    clear();
    /**
     * 添加监听器
     * */
    void                    addListener(IXHLiveManagerListener listener);
}
