package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.api.XHMeetingItem;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.player.StarPlayer;

/**
 * Meeting API. Join, leave, kick, mute and the list methods take a meetingId. sendMessage,
 * sendPrivateMessage, pushRtmp and the media controls do not, so they act on the meeting currently
 * held.
 */
@KeepMe
public interface IXHMeetingManager {
    /**
     * 创建一个会议
     * */
    void                    createMeeting(XHMeetingItem xhMeetingItem, IXHResultCallback callback);
    /**
     * 加入一个会议
     * @param meetingId         会议id
     * */
    void                    joinMeeting(String meetingId, IXHResultCallback callback);
    /**
     * 离开一个会议
     * @param meetingId         会议id
     * */
    void                    leaveMeeting(String meetingId, IXHResultCallback callback);
    /**
     * 会议推流到RTMP
     * @param rtmpPushUrl       RTMP推流地址
     * */
    void                    pushRtmp(String rtmpPushUrl, IXHResultCallback callback);
    /**
     * 停止会议推流到RTMP
     * */
    void                    stopPushRtmp(IXHResultCallback callback);
    /**
     * 将用户画面绑定到视图
     * @param userId            使用哪个用户的画面
     * @param player            显示画面的视图
     * @param isBig             是否为大画面
     * */
    void                    attachPlayerView(String userId, StarPlayer player, Boolean isBig);
    /**
     * Boxed Boolean toggle for the local audio in the current meeting.
     */
    void                    setAudioEnable(Boolean canAudio);
    /**
     * Boxed Boolean toggle for the local video in the current meeting.
     */
    void                    setVideoEnable(Boolean canVideo);

    /**
     * Changes the media type of the current meeting session.
     */
    void setRtcMediaType(XHConstants.XHRtcMediaTypeEnum mediaType);
    /**
     * Selects a camera by position. The no-argument switchCamera toggles instead.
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
    /**
     * 添加监听器
     * */
    void                    addListener(IXHMeetingManagerListener listener);
    /**
     * 保存成员到禁言或管理员列表
     * @param meetingId         会议id
     * @param type              列表类型
     * @param user              操作用户
     * @param reason            操作时长或原因
     * */
    void                    saveToList(String meetingId, int type, String user, String reason, IXHResultCallback callback);
    /**
     * 从禁言或管理员列表中移除成员
     * */
    void                    deleteFromList(String meetingId, int type, String user, IXHResultCallback callback);
    /**
     * 查询禁言或管理员列表
     * @param meetingId         会议id
     * @param type              列表类型
     * */
    void                    queryList(String meetingId, String type, IXHResultCallback callback);
    /**
     * 踢出会议
     * @param meetingId         会议id
     * @param member            被踢出的成员id
     * */
    void                    kickMember(String meetingId, String member, IXHResultCallback callback);
    /**
     * 禁言成员
     * @param meetingId         会议id
     * @param member            被禁言的成员id
     * @param duration          禁言时长
     * */
    void                    muteMember(String meetingId, String member, int duration, IXHResultCallback callback);
    /**
     * 成员解除禁言
     * @param meetingId         会议id
     * @param member            被禁言的成员id
     * */
    void                    unMuteMember(String meetingId, String member, IXHResultCallback callback);
    /**
     * 发送会议消息
     * @param content           文本
     * @param callback          行为回调
     * */
    XHIMMessage             sendMessage(String content, IXHResultCallback callback);
    /**
     * 发送私聊消息
     * @param to                消息投递的对端
     * @param content           文本
     * @param callback          行为回调
     * */
    XHIMMessage             sendPrivateMessage(String to, String content, IXHResultCallback callback);
    /**
     * 删除该管理器内所有本地数据
     * */
    void                    clear();
}
