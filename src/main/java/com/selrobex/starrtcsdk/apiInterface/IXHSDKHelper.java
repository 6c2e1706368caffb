/*
 * Controls local camera preview: the default camera choice, starting and stopping preview into a
 * StarPlayer view, switching cameras and setting video rotation.
 */
package com.selrobex.starrtcsdk.apiInterface;

import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.core.player.StarPlayer;

@KeepMe
public interface IXHSDKHelper {
    /**
     * 设置默认打开的摄像头
     * */
    void    setDefaultCameraId(int id);
    /**
     * 开启本地视频采集预览
     * @param playerView    显示本地视频画面的视图
     * */
    void    startPerview(Context context, StarPlayer playerView);
    /**
     * 关闭本地视频采集预览
     * */
    void    stopPerview();
    /**
     * 调用前后摄像头切换参数。
     * */
    void    switchCamera();
    /**
     * Overload that selects a camera by an integer rather than switching between front and back.
     */
    void    switchCamera(int camInt);
    void    setVideoRotation(int degress);
}
