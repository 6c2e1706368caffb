/*
 * A single shared object collects server URLs and an app id, then hands them to SelroBexCore when
 * one of four init methods starts the SDK. Media, audio and codec settings are not held here: each
 * setter forwards to core at once, and some also save a preference and update a static field.
 * Getters read those core statics directly. getInstance(Context) has to run first, because it
 * assigns the static core reference that nearly every method uses. URLs and appId have to be set
 * before the init method that reads them.
 */
package com.selrobex.starrtcsdk.api;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.apiInterface.IXHConfigration;
import com.selrobex.starrtcsdk.apiInterface.IXHErrorCallback;
import com.selrobex.starrtcsdk.core.SelroBexCore;

/**
 * Configuration facade over SelroBexCore. Only appId, the server URLs and the handler are kept in
 * this object. Every other setting is written to and read from SelroBexCore, mostly its static
 * fields, so all callers share it.
 */
@KeepMe
public class XHCustomConfig implements IXHConfigration {

    /**
     * Assigned only on the first getInstance call. Every delegating method below depends on that
     * call having already happened.
     */
    private static SelroBexCore core;
    private String appId;
    /**
     * Created lazily on the first getInstance call and reused after that, so configuration set
     * through any caller is visible to all callers.
     */
    private static XHCustomConfig instance;
    /**
     * The URLs start as empty strings, not null, so core receives "" for any URL that was never
     * set. They reach core only when an init method copies them.
     */
    private String loginServerUrl = "";
    private String imScheduleUrl = "";
    private String liveSrcScheduleUrl = "";
    private String liveVdnScheduleUrl = "";
    private String chatroomScheduleUrl = "";
    private String voipServerUrl = "";
    private String imServerUrl = "";
    private String chatroomServerUrl = "";
    private String liveSrcServerUrl = "";
    private String liveVdnServerUrl = "";
    /**
     * Stored by each init method and passed on to core together with the error callback.
     */
    private android.os.Handler mHandler;

    /**
     * The context is used only on the first call and ignored after that. The application context
     * is stored rather than the one passed in, so core does not keep a reference to a
     * shorter-lived context such as an Activity.
     */
    public static XHCustomConfig getInstance(Context context) {
        if (instance == null) {
            instance = new XHCustomConfig();
            core = SelroBexCore.getInstance();
            SelroBexCore.appContext = context.getApplicationContext();
        }
        return instance;
    }

    @Override
    public void setAppId(String appId) {
        // initSDK and initSDKWithoutAudioCheck read this value. Both free init methods overwrite
        // it with a fixed id.
        this.appId = appId;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public void setLogEnable(boolean enable) {
        core.setLogEnable(enable);
    }

    @Override
    public void uploadLogs() {
        core.startPushThread();
    }

    @Override
    public void setLoginServerUrl(String loginServerUrl) {
        // This URL setter and the ones below only store a value on this object. A change made
        // after an init method has run does not reach core until an init method is called again.
        this.loginServerUrl = loginServerUrl;
    }

    @Override
    public String getLoginServerUrl() {
        return loginServerUrl;
    }

    @Override
    public void setImScheduleUrl(String imScheduleUrl) {
        this.imScheduleUrl = imScheduleUrl;
    }

    @Override
    public String getImScheduleUrl() {
        return imScheduleUrl;
    }

    @Override
    public void setChatroomScheduleUrl(String chatroomScheduleUrl) {
        this.chatroomScheduleUrl = chatroomScheduleUrl;
    }

    @Override
    public String getChatroomScheduleUrl() {
        return chatroomScheduleUrl;
    }

    @Override
    public void setVoipServerUrl(String voipServerUrl) {
        this.voipServerUrl = voipServerUrl;
    }

    @Override
    public String getVoipServerUrl() {
        return voipServerUrl;
    }

    @Override
    public void setImServerUrl(String imServerUrl) {
        this.imServerUrl = imServerUrl;
    }

    @Override
    public String getImServereUrl() {
        return imServerUrl;
    }

    @Override
    public void setChatroomServerUrl(String chatroomServerUrl) {
        this.chatroomServerUrl = chatroomServerUrl;
    }

    @Override
    public String getChatroomServerUrl() {
        return chatroomServerUrl;
    }

    @Override
    public void setLiveSrcScheduleUrl(String liveSrcScheduleUrl) {
        this.liveSrcScheduleUrl = liveSrcScheduleUrl;
    }

    @Override
    public String getLiveSrcScheduleUrl() {
        return liveSrcScheduleUrl;
    }

    @Override
    public void setLiveVdnScheduleUrl(String liveVdnScheduleUrl) {
        this.liveVdnScheduleUrl = liveVdnScheduleUrl;
    }

    @Override
    public String getLiveVdnScheduleUrl() {
        return liveVdnScheduleUrl;
    }

    @Override
    public void setLiveSrcServerUrl(String liveSrcServerUrl) {
        this.liveSrcServerUrl = liveSrcServerUrl;
    }

    @Override
    public String getLiveSrcServerUrl() {
        return liveSrcServerUrl;
    }

    @Override
    public void setLiveVdnServerUrl(String liveVdnServerUrl) {
        this.liveVdnServerUrl = liveVdnServerUrl;
    }

    @Override
    public String getLiveVdnServerUrl() {
        return liveVdnServerUrl;
    }

    /**
     * Unlike the URL setters, this path goes to core straight away, as its push URL.
     */
    @Override
    public void setLogDirPath(String logDirPath) {
        core.setPushUrl(logDirPath);
    }

    public void initSDK(String sdkRegisterServerUrl, final IXHErrorCallback errorCallback, android.os.Handler handler) {
        // Every step runs in a fixed order: store the handler, copy the six schedule URLs into
        // core, then validate. The URLs reach core even when validation fails.
        mHandler = handler;
        core.setLoginUrl(loginServerUrl);
        core.setImScheduleUrl(imScheduleUrl);
        core.setChatRoomScheduleUrl(chatroomScheduleUrl);
        core.setVoipScheduleServerUrl(voipServerUrl);
        core.setLiveSrcScheduleUrl(liveSrcScheduleUrl);
        core.setLiveVdnScheduleUrl(liveVdnScheduleUrl);
        // TextUtils.isEmpty treats both null and "" as empty. For example, if appId is "", the
        // callback is called synchronously with a null second argument and core.initSdk is never
        // reached.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(sdkRegisterServerUrl)) {
            errorCallback.error("appId or userId is null", null);
        } else {
            core.initSdk(appId, sdkRegisterServerUrl, errorCallback, mHandler);
        }
    }

    /**
     * Identical to initSDK except for the last step, which calls core.initSdkLite. It copies the
     * same schedule URLs and runs the same check.
     */
    public void initSDKWithoutAudioCheck(String sdkRegisterServerUrl, final IXHErrorCallback errorCallback, android.os.Handler handler) {
        mHandler = handler;
        core.setLoginUrl(loginServerUrl);
        core.setImScheduleUrl(imScheduleUrl);
        core.setChatRoomScheduleUrl(chatroomScheduleUrl);
        core.setVoipScheduleServerUrl(voipServerUrl);
        core.setLiveSrcScheduleUrl(liveSrcScheduleUrl);
        core.setLiveVdnScheduleUrl(liveVdnScheduleUrl);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(sdkRegisterServerUrl)) {
            errorCallback.error("appId or userId is null", null);
        } else {
            core.initSdkLite(appId, sdkRegisterServerUrl, errorCallback, mHandler);
        }
    }

    public void initSDKForFree(String sdkRegisterServerUrl, final IXHErrorCallback errorCallback, android.os.Handler handler) {
        mHandler = handler;
        // appId is replaced just before the check, so only an empty or null sdkRegisterServerUrl
        // can trigger the error callback. Server URLs go to core here, not schedule URLs.
        // voipServerUrl feeds setVoipServerUrl in this path but setVoipScheduleServerUrl in the
        // scheduled paths, and loginServerUrl is not copied.
        appId = "APPID-FREE";
        core.setImServerUrl(imServerUrl);
        core.setChatRoomServerUrl(chatroomServerUrl);
        core.setVoipServerUrl(voipServerUrl);
        core.setLiveSrcServerUrl(liveSrcServerUrl);
        core.setLiveVdnServerUrl(liveVdnServerUrl);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(sdkRegisterServerUrl)) {
            errorCallback.error("appId or userId is null", null);
        } else {
            core.initSdkImServer(appId, sdkRegisterServerUrl, errorCallback, mHandler);
        }
    }

    /**
     * Same steps as initSDKForFree, but it finishes with core.initSdkServer instead of
     * core.initSdkImServer.
     */
    public void initSDKForFreeWithoutAudioCheck(String sdkRegisterServerUrl, IXHErrorCallback errorCallback, android.os.Handler handler) {
        mHandler = handler;
        appId = "APPID-FREE";
        core.setImServerUrl(imServerUrl);
        core.setChatRoomServerUrl(chatroomServerUrl);
        core.setVoipServerUrl(voipServerUrl);
        core.setLiveSrcServerUrl(liveSrcServerUrl);
        core.setLiveVdnServerUrl(liveVdnServerUrl);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(sdkRegisterServerUrl)) {
            errorCallback.error("appId or userId is null", null);
        } else {
            core.initSdkServer(appId, sdkRegisterServerUrl, errorCallback, mHandler);
        }
    }

    @Override
    public void setDefaultConfig(boolean audioEnable, boolean videoEnable, int videoFPS, int videoBitRate, boolean isCamera2Enable, boolean isHardwardEncodeEnable, boolean isIotDevicePattern, XHConstants.XHCropTypeEnum cropTypeEnum) {
        // Passes all eight defaults to core in a single call. The individual setters below change
        // them one at a time.
        core.applyCustomDefaults(audioEnable, videoEnable, videoFPS, videoBitRate, isCamera2Enable, isHardwardEncodeEnable, isIotDevicePattern, cropTypeEnum);
    }

    @Override
    public void setCustomEncoderConfig(int fps, int targetBitrate, int iFrameIntervalSeconds, int complexity, int minQp, int maxQp, int frameDropper, int denoising) {
        core.applyCustomSettings(fps, targetBitrate, iFrameIntervalSeconds, complexity, minQp, maxQp, frameDropper, denoising);
    }

    @Override
    public void setDefConfigAudioEnable(boolean audioEnable) {
        core.setAudioEnable(audioEnable);
    }

    @Override
    public void setDefConfigVideoEnable(boolean videoEnable) {
        core.setVideoEnable(videoEnable);
    }

    @Override
    public void setDefConfigHardwareEnable(boolean hardwareEnable) {
        core.setHardEncodeFlag(hardwareEnable);
    }

    @Override
    public void setDefConfigCamera2Enable(boolean camera2Enable) {
        core.setCamera2Enabled(camera2Enable);
    }

    @Override
    public void setDefConfigIsIotDevice(boolean isIotDeviceFlag) {
        core.setIotDevice(isIotDeviceFlag);
    }

    @Override
    public Boolean setDefConfigVideoSize(XHConstants.XHCropTypeEnum cropTypeEnum) {
        // Static call. The Boolean is whatever core reports for the crop type.
        return SelroBexCore.applyCropType(cropTypeEnum);
    }

    @Override
    public void setDefConfigAudioSource(XHConstants.XHAudioSourceEnum audioSourceEnum) {
        core.setAudioSource(audioSourceEnum);
    }

    @Override
    public void setDefConfigCameraId(int defaultCameraIndex) {
        core.setDefaultCameraIndex(defaultCameraIndex);
    }

    @Override
    public void setDefConfigCameraMirror(int defaultCameraMirror) {
        core.setDefaultCameraMirror(defaultCameraMirror);
    }

    @Override
    public void setDefConfigAudioBitRate(int defaultAudioBitRate) {
        core.setAudioBitRate(defaultAudioBitRate);
    }

    @Override
    public void setDefConfigAudioStreamType(XHConstants.XHAudioStreamTypeEnum streamType) {
        core.setAudioStreamType(streamType);
    }

    @Override
    public XHConstants.XHAudioStreamTypeEnum getAudioStreamType() {
        // This getter and the ones like it read core's static fields. They return the current
        // value no matter which path last changed it, including changes made inside core.
        return SelroBexCore.audioStreamType;
    }

    @Override
    public String getAudioStreamTypeName() {
        return SelroBexCore.audioStreamTypeName;
    }

    @Override
    public void setDefConfigBigVideoConfig(int fpsBig, int bitrate) {
        core.setFpsBigAndBitrate(fpsBig, bitrate);
    }

    @Override
    public void setDefConfigSmallVideoConfig(int fpsSmall, int bitrate) {
        core.setFpsSmallAndBitrate(fpsSmall, bitrate);
    }

    @Override
    public void setPushModeType(XHConstants.PushModeType type) {
        core.setPushMode(type);
    }

    @Override
    public XHConstants.PushModeType getPushModeType() {
        // Read through the core instance rather than a static field, the same way setPushModeType
        // writes it.
        return core.getPushMode();
    }

    @Override
    public void setDefConfigAudioProcessEnable(boolean value) {
        // The preference is saved first and the live static field is set second, so the stored
        // value and the in-memory value agree once the call returns. The same pattern repeats for
        // the other audio-process, bitrate, Rnn and P2P flags.
        SelroBexCore.saveBooleanPref("AudioProcessEnable", value);
        SelroBexCore.audioProcessEnable = value;
    }

    @Override
    public void setDefConfigAudioProcessAGCEnable(boolean value) {
        SelroBexCore.saveBooleanPref("AudioProcessAGCEnable", value);
        SelroBexCore.audioProcessAGCEnable = value;
    }

    @Override
    public void setDefConfigAudioProcessNSEnable(boolean value) {
        SelroBexCore.saveBooleanPref("AudioProcessNSEnable", value);
        SelroBexCore.audioProcessNSEnable = value;
    }

    @Override
    public void setDefConfigAudioProcessAECEnable(boolean value) {
        SelroBexCore.saveBooleanPref("AudioProcessAECEnable", value);
        SelroBexCore.audioProcessAECEnable = value;
    }

    @Override
    public void setDefConfigOpenSLESEnable(boolean bool) {
        core.setOpenSLESEnabledAndSave(bool);
    }

    @Override
    public void setDefConfigOpenGLESEnable(boolean bool) {
        core.setOpenGLESEnabledAndSave(bool);
    }

    @Override
    public void setDefConfigDynamicBitrateAndFpsEnable(boolean bool) {
        SelroBexCore.saveBooleanPref("DynamicBitrateAndFpsEnable", bool);
        SelroBexCore.dynamicBitrateAndFpsEnable = bool;
    }

    @Override
    public void setDefConfigRnnEnable(boolean bool) {
        SelroBexCore.saveBooleanPref("RnnEnable", bool);
        SelroBexCore.rnnEnable = bool;
    }

    @Override
    public void setDefConfigVoipP2PEnable(boolean bool) {
        SelroBexCore.saveBooleanPref("VoipP2PEnable", bool);
        SelroBexCore.voipP2PEnable = bool;
    }

    @Override
    public void setDefConfigAECConfigQulity(XHConstants.XHAudioAECQulityEnum qulity) {
        // The enum's ordinal is saved, not its name. Reordering the constants of
        // XHAudioAECQulityEnum would change what an already-saved number means.
        SelroBexCore.saveIntPref("AECConfigQulity", qulity.ordinal());
        SelroBexCore.audioProcessQulity = qulity.ordinal();
    }

    @Override
    public void setDefConfigAudioCodecType(XHConstants.XHAudioCodecConfigEnum codecType) {
        SelroBexCore.saveIntPref("AudioCodecType", codecType.ordinal());
        SelroBexCore.audioCodecType = codecType;
        // The name array is indexed by ordinal. It needs one entry for each constant, in the same
        // order, or this line throws ArrayIndexOutOfBoundsException.
        SelroBexCore.audioCodecTypeName = XHConstants.XHAudioCodecConfigEnumName[codecType.ordinal()];
    }

    @Override
    public void setDefConfigVideoCodecType(XHConstants.XHVideoCodecConfigEnum codecType) {
        SelroBexCore.saveIntPref("VideoCodecType", codecType.ordinal());
        SelroBexCore.videoCodecType = codecType;
        SelroBexCore.videoCodecTypeName = XHConstants.XHVideoCodecConfigEnumName[codecType.ordinal()];
        // Hardware encoding is re-checked only when it is currently on, and only against the new
        // codec. This step can switch it off but never on. For example, if hardEncode is true and
        // no hardware encoder is available for the chosen codec, it becomes false.
        if (SelroBexCore.hardEncode) {
            SelroBexCore.hardEncode = SelroBexCore.isHardEncoderAvailable(SelroBexCore.videoCodecType);
        }
    }

    @Override
    public boolean getAudioProcessEnable() {
        // Each boolean getter here returns the static field that its matching setter wrote.
        return SelroBexCore.audioProcessEnable;
    }

    @Override
    public boolean getAudioProcessAGCEnable() {
        return SelroBexCore.audioProcessAGCEnable;
    }

    @Override
    public boolean getAudioProcessNSEnable() {
        return SelroBexCore.audioProcessNSEnable;
    }

    @Override
    public boolean getAudioProcessAECEnable() {
        return SelroBexCore.audioProcessAECEnable;
    }

    @Override
    public boolean getOpenSLESEnable() {
        return SelroBexCore.openSLESEnable;
    }

    @Override
    public boolean getOpenGLESEnable() {
        return SelroBexCore.openGLESEnable;
    }

    @Override
    public boolean getDynamicBitrateAndFpsEnable() {
        return SelroBexCore.dynamicBitrateAndFpsEnable;
    }

    @Override
    public boolean getRnnEnable() {
        return SelroBexCore.rnnEnable;
    }

    @Override
    public boolean getVoipP2PEnable() {
        return SelroBexCore.voipP2PEnable;
    }

    @Override
    public XHConstants.XHAudioCodecConfigEnum getAudioCodecType() {
        return SelroBexCore.audioCodecType;
    }

    @Override
    public String getAudioCodecTypeName() {
        return SelroBexCore.audioCodecTypeName;
    }

    @Override
    public XHConstants.XHAudioAECQulityEnum getAECConfigQulity() {
        // Converts the saved ordinal back to the enum. A value that matches neither constant, such
        // as 5, falls through and returns AUDIO_AEC_HIGH_QULITY.
        if (SelroBexCore.audioProcessQulity == XHConstants.XHAudioAECQulityEnum.AUDIO_AEC_HIGH_QULITY.ordinal()) {
            return XHConstants.XHAudioAECQulityEnum.AUDIO_AEC_HIGH_QULITY;
        } else if (SelroBexCore.audioProcessQulity == XHConstants.XHAudioAECQulityEnum.AUDIO_AEC_LOW_QULITY.ordinal()) {
            return XHConstants.XHAudioAECQulityEnum.AUDIO_AEC_LOW_QULITY;
        }
        return XHConstants.XHAudioAECQulityEnum.AUDIO_AEC_HIGH_QULITY;
    }

    @Override
    public XHConstants.XHVideoCodecConfigEnum getVideoCodecType() {
        return SelroBexCore.videoCodecType;
    }

    @Override
    public String getVideoCodecTypeName() {
        return SelroBexCore.videoCodecTypeName;
    }

    @Override
    public boolean getAudioEnable() {
        return SelroBexCore.audioEnable;
    }

    @Override
    public boolean getVideoEnable() {
        return SelroBexCore.videoEnable;
    }

    @Override
    public boolean getCamera2Enable() {
        return SelroBexCore.isCamera2Enable;
    }

    @Override
    public boolean getHardwareEnable() {
        // May differ from what was last requested, because setDefConfigVideoCodecType and
        // setHardwareEnable can both change hardEncode inside core.
        return SelroBexCore.hardEncode;
    }

    @Override
    public int getCameraMirrorConfig() {
        return SelroBexCore.defaultCameraMirror;
    }

    @Override
    public int getCameraIdConfig() {
        return SelroBexCore.defaultCameraIndex;
    }

    @Override
    public boolean getIsIotDevice() {
        return SelroBexCore.isIotDevice;
    }

    @Override
    public int getAudioBitrate() {
        return SelroBexCore.audioBitRate;
    }

    @Override
    public XHConstants.XHAudioSourceEnum getAudioSource() {
        return SelroBexCore.audioSource;
    }

    @Override
    public String getAudioSourceName() {
        return SelroBexCore.audioSourceName;
    }

    @Override
    public XHConstants.XHCropTypeEnum getVideoSize() {
        return SelroBexCore.cropTypeEnum;
    }

    @Override
    public String getVideoSizeName() {
        return SelroBexCore.cropTypeName;
    }

    @Override
    public int getBigVideoBitrate() {
        // Written by setDefConfigBigVideoConfig through setFpsBigAndBitrate. The small-stream
        // fields come from setDefConfigSmallVideoConfig in the same way.
        return SelroBexCore.bitRateBig;
    }

    @Override
    public int getSmallVideoBitrate() {
        return SelroBexCore.bitRateSmall;
    }

    @Override
    public int getBigVideoFPS() {
        return SelroBexCore.fpsBig;
    }

    @Override
    public int getSmallVideoFPS() {
        return SelroBexCore.fpsSmall;
    }

    @Override
    public boolean setHardwareEnable(boolean isHardEncoder) {
        // Unlike setDefConfigHardwareEnable, which calls core.setHardEncodeFlag and returns
        // nothing, this calls the static setHardEncode and returns core's boolean result.
        return SelroBexCore.setHardEncode(isHardEncoder);
    }

    @Override
    public void initStarDirectLink() {
        // Fetches SelroBexCore.getInstance() directly instead of using the cached core field, so
        // it does not depend on getInstance(Context) having run.
        SelroBexCore.getInstance().initVoipDirectLink();
    }

    @Override
    public void stopStarDircetLink() {
        // Calls stopVoipDirectLink on the same core singleton that initStarDirectLink starts it
        // on.
        SelroBexCore.getInstance().stopVoipDirectLink();
    }

}
