package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.api.XHSuperRoomItem;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.player.StarPlayer;

/**
 * Super room API. Only createSuperRoom, joinSuperRoom and the list methods name a room. Mic, kick,
 * mute, messaging and media calls act on the room currently joined. Unlike live and meeting, there
 * is no deleteFromList here.
 */
@KeepMe
public interface IXHSuperRoomManager {
    /**
     * 创建一个超级聊天室
     * @param xhSuperRoomItem         房间属性实例对象
     * */
    void                    createSuperRoom(XHSuperRoomItem xhSuperRoomItem, IXHResultCallback callback);
    /**
     * 加入一个超级聊天室
     * @param roomId         房间id
     * */
    void                    joinSuperRoom(String roomId, IXHResultCallback callback);
    /**
     * 离开超级聊天室
     * */
    void                    leaveSuperRoom(IXHResultCallback callback);
    /**
     * 上麦
     * */
    void                    pickUpMic(IXHResultCallback callback);
    /**
     * 下麦
     * */
    void                    layDownMic(IXHResultCallback callback);
    /**
     * 推流到RTMP
     * @param rtmpPushUrl       RTMP推流地址
     * */
    void                    pushRtmp(String rtmpPushUrl, IXHResultCallback callback);
    /**
     * 停止推流到RTMP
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
     * Boxed Boolean toggle for the local audio in the current room.
     */
    void                    setAudioEnable(Boolean canAudio);
    /**
     * Boxed Boolean toggle for the local video in the current room.
     */
    void                    setVideoEnable(Boolean canVideo);

    /**
     * Changes the media type of the current room session.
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
     * 向观众发送指令
     * */
    void                    commandToAudience(String command);
    /**
     * 保存成员到禁言或管理员列表
     * @param roomId            房间id
     * @param type              列表类型
     * @param user              操作用户
     * @param reason            操作时长或原因
     * */
    void                    saveToList(String roomId, int type, String user, String reason, IXHResultCallback callback);
    /**
     * 查询禁言或管理员列表
     * @param roomId            房间id
     * @param type              列表类型
     * */
    void                    queryList(String roomId, String type, IXHResultCallback callback);
    /**
     * 踢出房间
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
     * 发送房间消息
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
     * 添加监听器
     * */
    void                    addListener(IXHSuperRoomManagerListener listener);
    /**
     * 删除该管理器内所有本地数据
     * */
    void                    clear();
}
