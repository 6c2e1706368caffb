/*
 * Holds the SDK's default media and connection settings: audio and video switches, bitrates and
 * frame rates for the big and small pictures, codecs, audio processing, camera choice and
 * mirroring, push mode, logging, app id and server addresses. Most settings come as a setDefConfig
 * setter with a getter of matching name. setDefaultConfig sets several switches and rates in one
 * call. setCustomEncoderConfig takes width, height, bitrate and frame value for the big and the
 * small picture together. Server addresses come as getter and setter pairs, most with a separate
 * schedule address.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;

/**
 * Among the setters, only setDefConfigVideoSize (Boolean) and setHardwareEnable (boolean) return a
 * value, and the meaning of that value is not fixed at this level. Every other setter returns
 * void.
 */
@KeepMe
public interface IXHConfigration {
    /**
     * 配置默认音频开关，true为打开
     * */
    void                            setDefConfigAudioEnable(boolean audioEnable);
    /**
     * 配置默认视频开关，true为打开
     * */
    void                            setDefConfigVideoEnable(boolean videoEnable);
    /**
     * 配置默认摄像头
     * */
    void                            setDefConfigCameraId(int cameraId);
    /**
     * 设置硬编硬解开关
     * */
    void                            setDefConfigHardwareEnable(boolean hardwareEnable);
    /**
     * 设置RNN开关
     * */
    void                            setDefConfigRnnEnable(boolean rnnEnable);
    /**
     * 配置默认大画面码率和帧率
     * */
    void                            setDefConfigBigVideoConfig(int bitrate, int framerate);
    /**
     * 配置默认小画面码率和帧率
     * */
    void                            setDefConfigSmallVideoConfig(int bitrate, int framerate);
    /**
     * 配置默认音频码率
     * */
    void                            setDefConfigAudioBitRate(int bitRate);

    /**
     * 设置默认推流模式
     * */
    void                            setPushModeType(XHConstants.PushModeType type);
    /**
     * 配置默认OpenSL开关，true为打开
     * */
    void                            setDefConfigOpenSLESEnable(boolean openSLESEnable);
    /**
     * 配置默认OpenGL开关，true为打开
     * */
    void                            setDefConfigOpenGLESEnable(boolean openGLESEnable);
    /**
     * 配置视频数据裁剪规则
     * */
    Boolean                         setDefConfigVideoSize(XHConstants.XHCropTypeEnum videoSize);
    /**
     * 配置是否切换为IOT模式
     * */
    void                            setDefConfigIsIotDevice(boolean isIot);

    /**
     * 配置音频输入类型
     * */
    void                            setDefConfigAudioSource(XHConstants.XHAudioSourceEnum audioSource);
    /**
     * 配置默认的默认音频声道
     * */
    void                            setDefConfigAudioStreamType(XHConstants.XHAudioStreamTypeEnum audioStreamType);
    /**
     * 配置默认的默认音频编码格式
     * */
    void                            setDefConfigAudioCodecType(XHConstants.XHAudioCodecConfigEnum audioCodecType);
    /**
     * 配置默认的默认视频编码格式
     * */
    void                            setDefConfigVideoCodecType(XHConstants.XHVideoCodecConfigEnum videoCodecType);
    /**
     * 配置默认的音频处理开关
     * */
    void                            setDefConfigAudioProcessEnable(boolean audioProcess);
    /**
     * 配置默认AGC音频处理开关
     * */
    void                            setDefConfigAudioProcessAGCEnable(boolean audioProcessAGC);
    /**
     * 配置默认NS消除杂音处理，开关
     * */
    void                            setDefConfigAudioProcessNSEnable(boolean audioProcessNS);
    /**
     * 配置默认声学回声消除处理AEC，开关
     * */
    void                            setDefConfigAudioProcessAECEnable(boolean audioProcessAEC);
    /**
     * 配置默认声学回声消除质量
     * */
    void                            setDefConfigAECConfigQulity(XHConstants.XHAudioAECQulityEnum aecQulityEnum);

    /**
     * 配置默认是否使用动态码率帧率
     * */
    void                            setDefConfigDynamicBitrateAndFpsEnable(boolean dynamicBitrateAndFpsEnable);


    /**
     * 获取摄像头(前后置)
     * */
    int                             getCameraIdConfig();
    /**
     * 配置默认摄像头画面镜像
     * */
    void                            setDefConfigCameraMirror(int cameraMirror);
    /**
     * 获取摄像头画面镜像
     * */
    int                     getCameraMirrorConfig();

    /**
     * 获取默认音频开关
     * */
    boolean                         getAudioEnable();
    /**
     * 获取默认视频开关
     * */
    boolean                         getVideoEnable();
    /**
     * 获取默认大画面码率
     * */
    int                             getBigVideoBitrate();
    /**
     * 获取默认小画面码率
     * */
    int                             getSmallVideoBitrate();
    /**
     * 获取默认大画面帧率
     * */
    int                             getBigVideoFPS();
    /**
     * 获取默认小画面帧率
     * */
    int                             getSmallVideoFPS();

    /**
     * 获取默认音频码率
     * */
    int                             getAudioBitrate();
    /**
     * 获取硬编硬解开关，true为打开
     * */
    boolean                         getHardwareEnable();
    /**
     * 获取RNN开关，true为打开
     * */
    boolean                         getRnnEnable();

    /**
     * 获取默认OpenSL开关，true为打开
     * */
    boolean                         getOpenSLESEnable();
    /**
     * 获取默认OpenGL开关，true为打开
     * */
    boolean                         getOpenGLESEnable();

    /**
     * 获取默认的音频输入类型
     * */
    XHConstants.XHAudioSourceEnum     getAudioSource();
    /**
     * Returns a String next to the enum from getAudioSource. The interface fixes no format for
     * that text.
     */
    String getAudioSourceName();
    /**
     * 获取默认的默认音频声道
     * */
    XHConstants.XHAudioStreamTypeEnum getAudioStreamType();
    /**
     * String counterpart of getAudioStreamType.
     */
    String getAudioStreamTypeName();
    /**
     * 获取默认的默认音频编码格式
     * */
    XHConstants.XHAudioCodecConfigEnum getAudioCodecType();
    /**
     * String counterpart of getAudioCodecType.
     */
    String getAudioCodecTypeName();
    /**
     * 获取默认的视频编码格式
     * */
    XHConstants.XHVideoCodecConfigEnum getVideoCodecType();
    /**
     * String counterpart of getVideoCodecType.
     */
    String getVideoCodecTypeName();
    /**
     * 获取默认的音频处理开关
     * */
    boolean                         getAudioProcessEnable();
    /**
     * 获取默认AGC音频处理开关
     * */
    boolean                         getAudioProcessAGCEnable();
    /**
     * 是否启用消除杂音处理
     * */
    boolean                         getAudioProcessNSEnable();
    /**
     * 是否启用声学回声消除处理
     * */
    boolean                         getAudioProcessAECEnable();
    /**
     * 获取默认声学回声消除质量
     * */
    XHConstants.XHAudioAECQulityEnum      getAECConfigQulity();
    /**
     * 是否启用Camera2
     * */
    boolean                         getCamera2Enable();
    /**
     * 获取视频数据裁剪规则
     * */
    XHConstants.XHCropTypeEnum        getVideoSize();
    /**
     * String counterpart of getVideoSize. getAECConfigQulity and getPushModeType have no such
     * String companion, so only their enum values are available.
     */
    String getVideoSizeName();
    /**
     * 获取是否为IOT模式
     * */
    boolean                         getIsIotDevice();
    /**
     * 获取是否使用动态码率帧率
     * */
    boolean                         getDynamicBitrateAndFpsEnable();
    /**
     * 配置默认P2P开关
     * */
    void                            setDefConfigVoipP2PEnable(boolean voipP2PEnable);
    /**
     * 获取P2P开关
     * */
    boolean                         getVoipP2PEnable();

    /**
     * 获取默认推流模式
     * */
    XHConstants.PushModeType                        getPushModeType();

    /**
     * 设置默认是否启用Camera2
     * */
    void                            setDefConfigCamera2Enable(boolean camera2Enable);

    /**
     * 设置是否启用日志记录模块，true启动日志记录
     * */
    void                            setLogEnable(boolean useLog);
    /**
     * 上传日志
     * */
    void uploadLogs();
    /**
     * 设置日志文件路径
     * */
    void                            setLogDirPath(String logDirPath);
    /**
     * 设置SDK鉴权用的App id
     * */
    void                        setAppId(String appId);
    /**
     * Getter paired with setAppId, which per its doc supplies the id used for SDK authentication.
     */
    String                      getAppId();

    /**
     * Login server address, exposed as a plain String getter and setter pair.
     */
    String getLoginServerUrl();
    void setLoginServerUrl(String loginServerUrl);
    /**
     * The getter is spelled getImServereUrl while the setter is setImServerUrl, so callers must
     * use each name exactly as declared.
     */
    String getImServereUrl();
    void setImServerUrl(String imServerUrl);
    /**
     * IM schedule address, kept apart from the IM server address above.
     */
    String getImScheduleUrl();
    void setImScheduleUrl(String imScheduleUrl);
    /**
     * Live source server address, paired with the live source schedule address below.
     */
    String getLiveSrcServerUrl();
    void setLiveSrcServerUrl(String liveSrcServerUrl);
    /**
     * Live source schedule address.
     */
    String getLiveSrcScheduleUrl();
    void setLiveSrcScheduleUrl(String liveSrcScheduleUrl);

    /**
     * Live VDN server address, paired with the VDN schedule address below.
     */
    String getLiveVdnServerUrl();
    void setLiveVdnServerUrl(String liveVdnServerUrl);
    /**
     * Live VDN schedule address.
     */
    String getLiveVdnScheduleUrl();
    void setLiveVdnScheduleUrl(String liveVdnScheduleUrl);
    /**
     * Voip has only a server address here, with no schedule counterpart.
     */
    String getVoipServerUrl();
    void setVoipServerUrl(String voipServerUrl);

    /**
     * Chatroom server address, paired with the chatroom schedule address below.
     */
    String getChatroomServerUrl();
    void setChatroomServerUrl(String chatroomServerUrl);
    /**
     * Chatroom schedule address.
     */
    String getChatroomScheduleUrl();
    void setChatroomScheduleUrl(String chatroomScheduleUrl);

    /**
     * 启动StarDirectLink
     * */
    void                        initStarDirectLink();
    /**
     * 停止StarDirectLink
     * */
    void                        stopStarDircetLink();


    /**
     * 一键配置默认开关
     * */
    void                        setDefaultConfig(boolean audioEnable,boolean videoEnable,int audioBitrate,int videoBitrate,boolean hardwareEnable,boolean glesEnable,boolean slesEnable,XHConstants.XHCropTypeEnum videoSize);
    /**
     * 自定义大小画面的编码参数
     * */
    void                         setCustomEncoderConfig(
            int bigWidth,   int bigHeight,   int bigBitrate,   int bigFB,
            int smallWidth, int smallHeight, int smallBitrate, int smallFB);
    /**
     * 是否开启硬编解码，开启为true
     * */
    boolean                     setHardwareEnable(boolean hardwareEnable);

}
