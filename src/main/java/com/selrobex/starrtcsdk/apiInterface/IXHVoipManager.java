package com.selrobex.starrtcsdk.apiInterface;

import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.core.player.StarPlayer;

/**
 * One-to-one call API. call, audioCall and accept need a Context. cancel, refuse and hangup name
 * no peer and act on the call in progress.
 */
@KeepMe
public interface IXHVoipManager {
    /**
     * 视频呼叫某个用户
     * @param targetId      通话的对端用户名。
     * @param callback      行为回调
     * */
    void                call(Context context, String targetId, IXHResultCallback callback);
    /**
     * 语音呼叫某个用户
     * @param targetId      通话的对端用户名。
     * @param callback      行为回调
     * */
    void                audioCall(Context context, String targetId, IXHResultCallback callback);
    /**
     * 呼叫者主动取消呼叫
     * @param callback      行为回调
     * */
    void                cancel(IXHResultCallback callback);
    /**
     * 接听方接受呼叫
     * @param callback      行为回调
     * @param src           呼叫用户名
     * */
    void                accept(Context context, String src,IXHResultCallback callback);
    /**
     * 接听方拒绝接听呼叫
     * @param callback 行为回调
     * */
    void                refuse(IXHResultCallback callback);
    /**
     * 通话中任意一方挂断
     * @param callback      行为回调
     * */
    void                hangup(IXHResultCallback callback);
    /**
     * 获取当前的音视频通讯方式
     * */
    XHConstants.XHRtcMediaTypeEnum getRtcMediaType();
    /**
     * 通话状态回调
     * */
    void                addListener(IXHVoipManagerListener listener);
    /**
     * 设置本地和对端的画面渲染
     * @param localPlayer  本地画面视图
     * @param remotePlayer  对端用户画面视图
     * @param callback      行为回调
     * */
    void                setupView(StarPlayer localPlayer, StarPlayer remotePlayer, IXHResultCallback callback);

    /**
     * 切换摄像头
     * @param cameraId      摄像头代号
     * */
    void                switchCamera(int cameraId);
    /**
     * 自动切换摄像头
     * */
    void                switchCamera();

    /**
     * 该方法在通讯过程中，是否关闭本地音频
     * @param audioEnable      true则音频开启，false关闭音频
     * */
    void                setAudioEnable(Boolean audioEnable);

    /**
     * 该方法在通讯过程中，是否关闭本地视频
     * @param videoEnable       true则视频开启，false关闭视频
     * */
    void                setVideoEnable(Boolean videoEnable);
    /**
     * 动态配置音视频通讯方式
     * */
    void                setRtcMediaType(XHConstants.XHRtcMediaTypeEnum type);
    /**
     * 清除该管理器缓存的数据
     * */
    void                clear();

}
