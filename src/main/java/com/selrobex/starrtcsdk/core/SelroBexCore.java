/*
 * Holds the process-wide state of a real-time audio, video and messaging client and passes most
 * work on to one socket object. Settings live in static fields that are read from and saved to a
 * private SharedPreferences file. applyCropType, applyVideoSize and initHardEncoders turn those
 * settings into capture sizes, encode sizes and parameter sets, and applyGlobalSetting sends the
 * result to the socket. One lazily built instance keeps per-index maps of players, pushers, live
 * user lists and download configs, which the start and stop methods fill and clear. An inner
 * callback takes socket messages, reposts them to the init Handler when one was given, updates the
 * call state (callActive, peerId) and calls the registered listeners.
 */
package com.selrobex.starrtcsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioRecord;
import android.media.MediaCodecInfo;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Handler;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.apiInterface.IXHErrorCallback;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.camera.StarCameraManager;
import com.selrobex.starrtcsdk.core.hard_codec.MediaCodecEncoderType;
import com.selrobex.starrtcsdk.core.hard_codec.StarHardEncoder;
import com.selrobex.starrtcsdk.core.im.callback.IStarCallback;
import com.selrobex.starrtcsdk.core.im.callback.IStarSocketCallback;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMC2CListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMChatroomListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMGroupListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarLiveListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarUserStatusListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarVoipListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarVoipP2PListener;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.live.StarLiveType;
import com.selrobex.starrtcsdk.core.live.StarLiveUserInfo;
import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.player.gl_video.MediaGLSurfaceView;
import com.selrobex.starrtcsdk.core.player.texture_video.TextureVideoView;
import com.selrobex.starrtcsdk.core.pusher.IXHRecorder;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.core.utils.CrashHandler;
import com.selrobex.starrtcsdk.core.utils.DeviceUtils;
import com.selrobex.starrtcsdk.core.utils.Size;
import com.selrobex.starrtcsdk.core.utils.StarLog;
import com.selrobex.starrtcsdk.socket.StarScheduleInfo;
import com.selrobex.starrtcsdk.socket.StarSocket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class SelroBexCore {
    /**
     * Starts true and is recomputed by applyCropType through isSporrtHardEncode. Once it is false
     * it stays false for the rest of the process, because isSporrtHardEncode then returns false
     * without probing again. setHardEncode refuses hard encoding while it is false.
     */
    private static boolean hardEncodeSupported = true;
    /**
     * Must be assigned before any init method or preference helper runs. getIntPref, saveIntPref,
     * saveBooleanPref, loadCropType and the encoder-type helpers all dereference it directly.
     */
    public static Context appContext;
    /**
     * Timer and task that push tick numbers into stopQueue. startStatsTimer replaces both and
     * stopStatsTimer cancels both, and they are null whenever no stats timer is running.
     */
    private static Timer statsTimer;
    private static TimerTask statsTask;
    /**
     * Sample rate in hertz for the short-lived AudioRecord that exists only so the echo, gain and
     * noise effects can be probed on a real session id.
     */
    private static final int SAMPLE_RATE = 8000;
    /**
     * Resolved by loadSettings from a stored enum ordinal, and only while it is still null.
     * applyGlobalSetting sends its ordinal to the socket and dereferences it without a check, so
     * it must be resolved before that call.
     */
    @KeepMe
    public static XHConstants.XHAudioCodecConfigEnum audioCodecType;//音频编码器
    @KeepMe
    public static String audioCodecTypeName;//音频编码器名称
    @KeepMe
    public static boolean audioEnable = true;//是否发送音频
    /**
     * Passed unchanged as the delay argument of interface_doAndroidConfig in applyGlobalSetting.
     * It keeps the int default of 0 unless it is assigned from outside.
     */
    @KeepMe
    public static int audioProcessAECDelay;//AEC 回声消除配置，回声延迟时间
    @KeepMe
    public static boolean audioProcessAECEnable = true;//回音消除算法开关
    @KeepMe
    public static boolean audioProcessAGCEnable = true;//自动增益控制算法(AGC)开关
    @KeepMe
    public static boolean audioProcessEnable = true;//采集声音是否开启软件处理算法总开关
    @KeepMe
    public static boolean audioProcessNSEnable = true;//噪声抑制算法开关
    /**
     * -1 marks it as unset, so loadSettings fills it from the stored AECConfigQulity value
     * (default 1). Any other value assigned before init is kept.
     */
    @KeepMe
    public static int audioProcessQulity = -1;//AEC 回声消除配置，消除效果
    /**
     * setAudioStreamType switches on this field, so it must be resolved before that method runs.
     * loadSettings resolves it just before it calls setAudioStreamType.
     */
    @KeepMe
    public static XHConstants.XHAudioSourceEnum audioSource;//声卡获取音频的模式
    @KeepMe
    public static String audioSourceName;//声卡获取音频的模式
    @KeepMe
    public static XHConstants.XHAudioStreamTypeEnum audioStreamType;//音频流类型
    @KeepMe
    public static String audioStreamTypeName;//音频流类型
    /**
     * applyVideoSize writes both capture fields for every fixed preset, for example 640 by 480 for
     * the 360 and 480 presets. applyCustomSettings also writes them. The no-crop preset reads them
     * instead, to size its big stream.
     */
    @KeepMe
    public static int cameraPreviewH;//编码前摄像头采集尺寸，高
    @KeepMe
    public static int cameraPreviewW;//编码前摄像头采集尺寸，宽
    /**
     * Null until loadSettings reads it from preferences or setCustomDefaultSetting assigns it.
     * applyCropType stores each accepted preset here. While customSettingApplied is true, only the
     * value already held here passes applyCropType.
     */
    @KeepMe
    public static XHConstants.XHCropTypeEnum cropTypeEnum;//编码裁剪模式
    @KeepMe
    public static boolean ctrlFps = true;
    @KeepMe
    public static boolean dynamicBitrateAndFpsEnable;//是否根据网络调整视频码率和帧率
    /**
     * Replaced on every init call through setCredentials with the error callback given to that
     * call.
     */
    @KeepMe
    public static IXHErrorCallback gloableErrorCallback;//全局错误回调
    @KeepMe
    public static boolean hardDecode;
    @KeepMe
    public static boolean hardEncode;//是否使用硬编码
    /**
     * Boxed so that null can mean "not decided yet". loadSettings then defaults it to true on
     * system version 23 or later and to false below that. setCamera2Enabled and
     * setCustomDefaultSetting assign it directly.
     */
    @KeepMe
    public static Boolean isCamera2Enable;// 是否使用 Camera2 接口
    /**
     * Null until loadSettings defaults it to false or setCustomDefaultSetting or setIotDevice
     * assigns it.
     */
    @KeepMe
    public static Boolean isIotDevice;// 是否开启IOT设备摄像头配置
    /**
     * Lazily created by getInstance. The constructor is private, so all callers share this one
     * object and the maps and listeners it holds.
     */
    private static SelroBexCore instance;
    @KeepMe
    public static boolean openGLESEnable = true;//渲染引擎是否使用OpenGL
    @KeepMe
    public static boolean openSLESEnable;//声音引擎是否使用OpenSLES
    @KeepMe
    public static byte[] ppsLandscape;
    @KeepMe
    public static byte[] ppsPortrait;
    @KeepMe
    private static List previewSizes;
    @KeepMe
    public static boolean rnnEnable;//是否启用AI降噪算法
    @KeepMe
    public static byte[] spsLandscape;
    @KeepMe
    public static byte[] spsPortrait;
    @KeepMe
    public static XHConstants.XHVideoCodecConfigEnum videoCodecType;//视频编码器
    @KeepMe
    public static String videoCodecTypeName;//视频编码器名称
    @KeepMe
    public static boolean videoEnable = true;//是否发送视频
    @KeepMe
    public static boolean voipP2PEnable;//是否启用VOIP直连模式
    @KeepMe
    public static String mediaCodecEncoderType = MediaCodecEncoderType.avcMime;
    @KeepMe
    public static int mediaCodecColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    @KeepMe
    private static String STAR_LOGIN_URL = "";
    @KeepMe
    private static String IM_SCHEDULE_URL = "";
    @KeepMe
    private static String LIVE_SRC_SCHEDULE_URL = "";
    @KeepMe
    private static String LIVE_VDN_SCHEDULE_URL = "";
    @KeepMe
    private static String CHAT_ROOM_SCHEDULE_URL = "";
    @KeepMe
    private static String VOIP_SERVER_URL = "";
    @KeepMe
    private static String IM_SERVER_URL = "";
    @KeepMe
    private static String LIVE_SRC_SERVER_URL = "";
    @KeepMe
    private static String LIVE_VDN_SERVER_URL = "";
    @KeepMe
    private static String CHAT_ROOM_SERVER_URL = "";
    @KeepMe
    public static int gopBig = 2;//大流GOP配置
    @KeepMe
    public static int gopSmall = 2;//小流GOP配置
    @KeepMe
    public static int bigVideoW = 0;//大流宽，实际编码尺寸
    @KeepMe
    public static int bigVideoH = 0;//大流高，实际编码尺寸
    @KeepMe
    public static int fpsBig = -1;//大流帧率配置，范围1-30
    @KeepMe
    public static int bitRateBig = -1;//大流码率配置，范围1-2000
    @KeepMe
    public static int audioBitRate = -1;//音频码率配置，范围6-128
    @KeepMe
    public static int smallVideoW = 0;//小流宽，实际编码尺寸
    @KeepMe
    public static int smallVideoH = 0;//小流高，实际编码尺寸
    @KeepMe
    public static int fpsSmall = -1;//小流帧率配置，范围1-30
    @KeepMe
    public static int bitRateSmall = -1;//小流码率配置，范围1-200
    @KeepMe
    public static int cameraPreviewFramrate = 30000;//摄像头采集帧率
    @KeepMe
    public static int defaultCameraIndex = -1;//默认摄像头ID
    @KeepMe
    public static int defaultCameraMirror = -1;//预览镜像开关
    @KeepMe
    public static int currentNetIQInterval = 0;//当前网络空闲指数
    @KeepMe
    public static int videoDropBytes = 0;//发送编码后的视频包累计丢包量
    @KeepMe
    public static int videoTotalBytes = 0;//发送编码后的视频包累计总量
    @KeepMe
    public static int audioDropBytes = 0;//发送编码后音频包累计丢包量
    @KeepMe
    public static int audioTotalBytes = 0;//发送编码后音频包累计总量
    @KeepMe
    public static int realTimeDropBytes = 0;//发送实时数据包累计丢包量
    @KeepMe
    public static int realTimeTotalBytes = 0;//发送实时数据包累计总量
    @KeepMe
    public static int currentUploadSpeed = 0;//当前上传速度
    @KeepMe
    public static int currentUploadSpeed2 = 0;//当前上传速度2
    @KeepMe
    public static int currentDownloadSpeed = 0;//当前下载速度
    @KeepMe
    public static int currentAudioBitRate = 0;//当前音频码率
    @KeepMe
    public static int currentBitRate = 0;//当前视频大流码率
    @KeepMe
    public static int currentFPS = 0;//当前视频大流帧率
    @KeepMe
    public static int currentVideoWidth = 0;//当前视频大流宽
    @KeepMe
    public static int currentVideoHeight = 0;//当前视频大流高
    @KeepMe
    public static int currentBitRateSmall = 0;//当前视频小流码率
    @KeepMe
    public static int currentFPSSmall = 0;//当前视频小流帧率
    @KeepMe
    public static int currentVideoWidthSmall = 0;//当前视频小流宽
    @KeepMe
    public static int currentVideoHeightSmall = 0;//当前视频小流高
    @KeepMe
    public static int customVideoEnable = 1;
    @KeepMe
    public static int customAudioEnable = 1;
    /**
     * Static flag that marks a call as in progress. Every call path and the message callback share
     * it: starts and accepted invitations set it true, and hangups, refusals, busy replies and
     * stop methods set it false. The ack handler uses it to tell an idle state from a call.
     */
    static AtomicBoolean callActive = new AtomicBoolean(false);
    /**
     * Set true by setCustomDefaultSetting, and nothing in this class sets it back to false. While
     * it is true, applyCropType and isCropTypeRejected accept only the current cropTypeEnum. While
     * it is false they refuse the no-crop preset.
     */
    public static Boolean customSettingApplied = false;
    /**
     * Display label for the current preset. loadCropType and saveCropType rewrite it from the name
     * table, indexed by the preset's ordinal.
     */
    public static String cropTypeName = "大图：368*640 | 小图：80*160";
    public static String codecDescription = "视频 H264 | 音频 OPUS";
    /**
     * Label updated by setHardEncode to one of two fixed strings, one for hard encoding and one
     * for software encoding.
     */
    public static String encodeModeName = "硬编";
    /**
     * updateInterval only records the argument of startStatsTimer. tickCount is incremented once
     * per stats tick, and the new value is what goes into the queue.
     */
    public static int updateInterval = 0;
    public static int tickCount = 0;
    /**
     * Unbounded queue from the stats timer to the callback threads. Ticks are positive Integers
     * and -1 is the stop signal. Each -1 ends only the one consumer thread that takes it, so two
     * running consumers need two stopStatsTimer calls.
     */
    public static BlockingQueue stopQueue = new LinkedBlockingQueue<>();
    /**
     * Both lists are created lazily by their add methods and cleared, not nulled, by logout and
     * removeLiveAndChatroomListener. setVideoPusher notifies every live listener.
     */
    ArrayList<IStarLiveListener> liveListeners;
    ArrayList<IStarIMChatroomListener> chatroomListeners;
    StarScheduleInfo scheduleInfo;
    /**
     * Current pusher of each kind. The matching stop methods stop a pusher and set its slot to
     * null, and lowerEncodeLevel forwards a size change to each slot that is not null.
     */
    StarVideoPusher videoPusher;
    StarVideoPusher voipPusher;
    StarVideoPusher loopbackPusher;
    StarVideoPusher previewPusher;
    IStarCallback starCallback;
    /**
     * Handler given at init. When it is non-null, the socket callback posts listener work to it.
     * When it is null, the message handlers run inline on the calling thread, and onEvent does
     * nothing.
     */
    Handler callbackHandler;
    /**
     * Accept timeout armed by startTimeoutTimer. At most one is pending, because arming a new one
     * cancels the old one first.
     */
    private Timer timeoutTimer;
    private TimerTask timeoutTask;
    /**
     * Peer id stored by acceptVoipP2PCall. When the timeout fires, this id is mapped to an index
     * and the call at that index is stopped.
     */
    String pendingCallId;
    private String appKey;
    String userId;
    private String loginToken;
    /**
     * Single-slot result callbacks. Each request method overwrites its slot before calling the
     * socket, so only the latest caller of a given request type is held.
     */
    IXHResultCallback queryCallback;
    IXHResultCallback saveCallback;
    IXHResultCallback deleteCallback;
    IXHResultCallback onlineNumCallback;
    IXHResultCallback roomCallback;
    /**
     * Single-slot listeners. The add methods replace whatever was held, and the remove methods
     * clear the slot whatever argument is passed.
     */
    IStarIMC2CListener c2cListener;
    IStarIMGroupListener groupListener;
    IStarVoipListener voipListener;
    IStarVoipP2PListener voipP2PListener;
    IStarUserStatusListener userStatusListener;
    String logTag = "SelroBexCore";
    private final int invalidId;
    /**
     * Read by startReconnectThread, which reconnects only while it is true. logout sets it to
     * false before logging out of the socket.
     */
    boolean loggedIn;
    /**
     * sendMsgDataToFar drops every message while this is false, and stopCall sets it back to
     * false.
     */
    boolean p2pConnected;
    @KeepMe
    private long audioDataIndex;
    AtomicBoolean callingFlag;
    /**
     * Id of the current call peer, empty when there is none. While a call is active, the ack
     * handler acts on VoIP codes only from this id.
     */
    String peerId;
    /**
     * addPusher appends without checking for duplicates. removePusher finds a pusher by identity,
     * stops it and removes one entry.
     */
    private ArrayList pushers;
    String pushUrl;
    private boolean stateFlag;
    StarSocket socket;
    /**
     * Maps an index to a Boolean. true means a local push is registered at that index (set by
     * setVideoPusher under the pusher's level). The download-config methods send to the
     * peer-stream interface when it is true and to the VDN interface otherwise, and stopVideoPush
     * uses it to choose push teardown or download teardown.
     */
    Map peerStreamMap;
    /**
     * setPreviewVideoView puts a player in previewPlayers for insertType 0 and in remotePlayers
     * otherwise. stopRemoteView removes the index from both maps.
     */
    Map<Integer, StarPlayer> remotePlayers;
    Map<Integer, StarPlayer> previewPlayers;
    /**
     * Watch player per call index, filled by bindPlayerPair and bindLoopbackPair and removed by
     * stopCall and stopVoipPusher.
     */
    Map<Integer, StarPlayer> callPlayers;
    /**
     * Per-index Boolean set true by startVoipPush, startVoipPushMode and startVoipSession. It is
     * set false by acceptVoipP2PCall, startVoipPushAlt and the P2P code 1000 and 1100 senders.
     */
    Map sessionFlags;
    /**
     * Maps an index to a list of user entries (user id, stream slot, player). liveAddUploader,
     * startPreview and initLoopTest add entries. liveRemoveUploader, stopPreviewPusher,
     * stopLoopTest and stopVideoPush remove them.
     */
    Map<Integer, List<StarLiveUserInfo>> liveUserInfos;
    /**
     * Maps an index to a seven-byte per-stream array that starts as all ones when first used.
     * setBigVideo writes 2 into one slot, setSmallVideo and liveRemoveUploader write 1, and
     * setNullVideo writes 0 or 1 into every slot. The whole array is sent to the socket after each
     * change.
     */
    Map downloadConfigs;

    /**
     * Builds the socket with an inner callback bound to this instance, so every socket message and
     * event reaches this object. All maps start empty and the peer id starts as an empty string.
     */
    private SelroBexCore() {
        invalidId = -1;
        loggedIn = false;
        p2pConnected = false;
        audioDataIndex = 0L;
        callingFlag = new AtomicBoolean(false);
        peerId = "";
        pushers = new ArrayList<>();
        pushUrl = null;
        stateFlag = false;
        socket = new StarSocket(new StarSocketCallback());
        peerStreamMap = new HashMap<>();
        remotePlayers = new HashMap<>();
        previewPlayers = new HashMap<>();
        callPlayers = new HashMap<>();
        sessionFlags = new HashMap<>();
        liveUserInfos = new HashMap<>();
        downloadConfigs = new HashMap<>();
    }

    /**
     * Probes echo cancellation, gain control and noise suppression in that order, and each probe
     * saves a 1 or 0 flag in preferences. Only initSdk and initSdkImServer run these probes.
     */
    private void checkAudioDevices() {
        checkEchoCanceler();
        checkGainControl();
        checkNoiseSuppressor();
    }

    /**
     * Reads every persisted setting into the static fields. Null or -1 marks a value as unset, so
     * a value set before init is left alone. At the end it writes the stream type back, reloads
     * the encoder MIME type and lists the camera preview sizes. Boolean settings are stored as
     * ints, where 1 means true.
     */
    private void loadSettings() {
        if (isIotDevice == null) {
            isIotDevice = false;
        }
        // Camera2 defaults to on from system version 23 upward, unless a caller already chose a
        // value.
        if (isCamera2Enable == null) {
            isCamera2Enable = DeviceUtils.getSystemVersion() >= 23;
        }
        // The flags below have no unset marker and are read again on every call. An unsaved value
        // assigned before init, for example through setCustomDefaultSetting or setOpenGLESEnable,
        // is replaced by the stored value, or by the default in the second argument.
        if (getIntPref("HardEncode", 0) == 1) {
            hardEncode = true;
        } else {
            hardEncode = false;
        }
        if (getIntPref("OpenglEnable", 0) == 1) {
            openGLESEnable = true;
        } else {
            openGLESEnable = false;
        }
        if (getIntPref("OpenslEnable", 0) == 1) {
            openSLESEnable = true;
        } else {
            openSLESEnable = false;
        }
        if (getIntPref("DynamicBitrateAndFpsEnable", 0) == 1) {
            dynamicBitrateAndFpsEnable = true;
        } else {
            dynamicBitrateAndFpsEnable = false;
        }
        if (getIntPref("VoipP2PEnable", 0) == 1) {
            voipP2PEnable = true;
        } else {
            voipP2PEnable = false;
        }
        // The AI denoiser and the four audio-processing switches default to on when nothing is
        // stored.
        if (getIntPref("RnnEnable", 1) == 1) {
            rnnEnable = true;
        } else {
            rnnEnable = false;
        }
        if (getIntPref("AudioProcessAECEnable", 1) == 1) {
            audioProcessAECEnable = true;
        } else {
            audioProcessAECEnable = false;
        }
        if (getIntPref("AudioProcessAGCEnable", 1) == 1) {
            audioProcessAGCEnable = true;
        } else {
            audioProcessAGCEnable = false;
        }
        if (getIntPref("AudioProcessNSEnable", 1) == 1) {
            audioProcessNSEnable = true;
        } else {
            audioProcessNSEnable = false;
        }
        if (getIntPref("AudioProcessEnable", 1) == 1) {
            audioProcessEnable = true;
        } else {
            audioProcessEnable = false;
        }
        // Example: with audioProcessQulity still -1 and nothing stored, it becomes 1. A value of 3
        // set before init stays 3.
        if (audioProcessQulity == -1) {
            audioProcessQulity = getIntPref("AECConfigQulity", 1);
        }
        // The crop type is resolved before the codec block below, because isHardEncoderAvailable
        // calls applyCropType with cropTypeEnum and that switch needs a non-null value.
        if (cropTypeEnum == null) {
            cropTypeEnum = loadCropType();
        }
        // Both big-stream values load together, keyed on fpsBig alone. If fpsBig was set before
        // init while bitRateBig is still -1, the bit rate stays -1.
        if (fpsBig == -1) {
            fpsBig = getIntPref("FpsBig", 15);
            bitRateBig = getIntPref("BitrateBig", 500);
        }
        if (fpsSmall == -1) {
            fpsSmall = getIntPref("FpsSmall", 5);
            bitRateSmall = getIntPref("BitrateSmall", 100);
        }
        if (audioBitRate == -1) {
            audioBitRate = getIntPref("AudioRate", 32);
        }
        // Video and audio enable are always reread from the VideoEnable and AudioEnable keys,
        // defaulting to on.
        videoEnable = getIntPref("VideoEnable", 1) == 1;
        audioEnable = getIntPref("AudioEnable", 1) == 1;
        // The stored value is an enum ordinal. The loop picks the constant with that ordinal and
        // its display name, and an ordinal with no match leaves the field null.
        if (audioCodecType == null) {
            int act = getIntPref("AudioCodecType", XHConstants.default_AudioCodecType);
            for (XHConstants.XHAudioCodecConfigEnum xhacce : XHConstants.XHAudioCodecConfigEnum.values()) {
                if (xhacce.ordinal() == act) {
                    audioCodecType = xhacce;
                    audioCodecTypeName = XHConstants.XHAudioCodecConfigEnumName[xhacce.ordinal()];
                }
            }
        }
        if (videoCodecType == null) {
            int vct = getIntPref("VideoCodecType", XHConstants.default_VideoCodecType);
            for (XHConstants.XHVideoCodecConfigEnum xhvcce : XHConstants.XHVideoCodecConfigEnum.values()) {
                if (xhvcce.ordinal() == vct) {
                    videoCodecType = xhvcce;
                    videoCodecTypeName = XHConstants.XHVideoCodecConfigEnumName[xhvcce.ordinal()];
                    break;
                }
            }
            // A stored request for hard encoding is kept only if the codec's hardware encoder
            // probes successfully. A successful probe also saves the MIME type and applies the
            // crop type again, which rebuilds the sizes and parameter sets.
            if (hardEncode) {
                hardEncode = isHardEncoderAvailable(videoCodecType);
            }
        }
        // The audio source defaults to ordinal 1 when nothing is stored. It has to be resolved
        // before setAudioStreamType below, which switches on it.
        if (audioSource == null) {
            int as = getIntPref("AudioSource", 1);
            for (XHConstants.XHAudioSourceEnum xhase : XHConstants.XHAudioSourceEnum.values()) {
                if (xhase.ordinal() == as) {
                    audioSource = xhase;
                    audioSourceName = XHConstants.XHAudioSourceEnumName[xhase.ordinal()];
                    break;
                }
            }
        }
        if (audioStreamType == null) {
            int ast = getIntPref("AudioStreamType", 1);
            for (XHConstants.XHAudioStreamTypeEnum xhaste : XHConstants.XHAudioStreamTypeEnum.values()) {
                if (xhaste.ordinal() == ast) {
                    audioStreamType = xhaste;
                    audioStreamTypeName = XHConstants.XHAudioStreamTypeEnumName[xhaste.ordinal()];
                    break;
                }
            }
        }
        // Sends the resolved stream type to the socket and saves it back, using the audioSource
        // resolved just above.
        setAudioStreamType(audioStreamType);
        mediaCodecEncoderType = loadEncoderType();
        // The camera sizes are listed last. On the first load the size check inside any nested
        // applyCropType call is skipped, because previewSizes is still null then.
        previewSizes = StarCameraManager.listCameras(appContext);
    }

    /**
     * Marks the call active and records the peer before it asks the socket to start VoIP
     * scheduling toward that peer.
     */
    private void startCall(String to) {
        callActive.set(true);
        peerId = to;
        socket.startVoipSchedule2(to);
    }

    /**
     * Logs the resolved configuration after init. The parameter-set arrays are concatenated into
     * strings, so they print as array references, not byte contents.
     */
    private void logInitState() {
        StarLog.d("after initSDK", "isIotDevice " + isIotDevice);
        StarLog.d("after initSDK", "isCamera2Enable " + isCamera2Enable);
        StarLog.d("after initSDK", "defaultCameraIndex " + defaultCameraIndex);
        StarLog.d("after initSDK", "hardEncode " + hardEncode);
        StarLog.d("after initSDK", "openGLESEnable " + openGLESEnable);
        StarLog.d("after initSDK", "openSLESEnable " + openSLESEnable);
        StarLog.d("after initSDK", "dynamicBitrateAndFpsEnable " + dynamicBitrateAndFpsEnable);
        StarLog.d("after initSDK", "voipP2PEnable " + voipP2PEnable);
        StarLog.d("after initSDK", "rnnEnable " + rnnEnable);
        StarLog.d("after initSDK", "audioEnable " + audioEnable);
        StarLog.d("after initSDK", "cropTypeEnum " + cropTypeEnum);
        StarLog.d("after initSDK", "smallVideoW " + smallVideoW);
        StarLog.d("after initSDK", "smallVideoH " + smallVideoH);
        StarLog.d("after initSDK", "bigVideoW " + bigVideoW);
        StarLog.d("after initSDK", "bigVideoH " + bigVideoH);
        StarLog.d("after initSDK", "Landscape  sps=" + spsLandscape + "|pps=" + ppsLandscape);
        StarLog.d("after initSDK", "Portrait  sps=" + spsPortrait + "|pps=" + ppsPortrait);
        StarLog.d("after initSDK", "gopBig " + gopBig);
        StarLog.d("after initSDK", "gopSmall " + gopSmall);
        StarLog.d("after initSDK", "bigVideoW " + bigVideoW);
        StarLog.d("after initSDK", "bigVideoH " + bigVideoH);
        StarLog.d("after initSDK", "fpsBig " + fpsBig);
        StarLog.d("after initSDK", "bitRateBig " + bitRateBig);
        StarLog.d("after initSDK", "smallVideoW " + smallVideoW);
        StarLog.d("after initSDK", "smallVideoH " + smallVideoH);
        StarLog.d("after initSDK", "fpsSmall " + fpsSmall);
        StarLog.d("after initSDK", "bitRateSmall " + bitRateSmall);
        StarLog.d("after initSDK", "cameraPreviewW " + cameraPreviewW);
        StarLog.d("after initSDK", "cameraPreviewH " + cameraPreviewH);
        StarLog.d("after initSDK", "videoCodecTypeName " + videoCodecTypeName);
        StarLog.d("after initSDK", "audioCodecTypeName " + audioCodecTypeName);
        StarLog.d("after initSDK", "audioSourceName " + audioSourceName);
        StarLog.d("after initSDK", "audioStreamType " + audioStreamType);
        StarLog.d("after initSDK", "audioRate " + audioBitRate);
    }

    /**
     * Arms a single 300000 ms (five-minute) timeout that stops the call found for pendingCallId.
     * Any earlier timeout is cancelled first, so at most one is pending. stopCall and
     * sendVoipP2PCode1002 cancel it.
     */
    private void startTimeoutTimer() {
        cancelTimeoutTimer();
        timeoutTimer = new Timer();
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                stopCall(BusinessIndexUtils.getIndex(pendingCallId), false);
            }
        };
        timeoutTimer.schedule(timeoutTask, 300000L);
    }

    /**
     * Cancels and clears the timer and the task separately, and does nothing for a slot that is
     * already null.
     */
    private void cancelTimeoutTimer() {
        Timer timer = timeoutTimer;
        if (timer != null) {
            timer.cancel();
            timeoutTimer = null;
        }
        TimerTask task = timeoutTask;
        if (task != null) {
            task.cancel();
            timeoutTask = null;
        }
    }

    /**
     * Reads the stored preset by its enum name. A missing key yields the default name, which
     * matches the 360BW_640BH_180SW_320SH preset and updates cropTypeName. An unknown name returns
     * the same preset but leaves cropTypeName unchanged.
     */
    private static XHConstants.XHCropTypeEnum loadCropType() {
        String str = appContext.getSharedPreferences("com.selrobex.sdk", Context.MODE_PRIVATE)
                .getString("CropTypeEnum",
                XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_360BW_640BH_180SW_320SH.toString());
        for (XHConstants.XHCropTypeEnum xhcte : XHConstants.XHCropTypeEnum.values()) {
            if (xhcte.toString().equals(str)) {
                cropTypeName = XHConstants.XHCropTypeEnumName[xhcte.ordinal()];
                return xhcte;
            }
        }
        return XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_360BW_640BH_180SW_320SH;
    }

    /**
     * Builds a recorder only to obtain an audio session id for the effect probes, with a buffer of
     * ten times the platform minimum. An IllegalArgumentException from bad parameters yields null,
     * which every probe treats as "not supported".
     */
    private AudioRecord createAudioRecord() {
        AudioRecord audioRecord;
        try {
            // source 0, mono (2), 16 bit PCM (2)
            audioRecord = new AudioRecord(0, SAMPLE_RATE, 2, 2, AudioRecord.getMinBufferSize(SAMPLE_RATE, 2, 2) * 10);
        } catch (IllegalArgumentException e) {
            StarLog.e(logTag, "AudioRecord invalid parameter");
            audioRecord = null;
        }
        return audioRecord;
    }

    private boolean hasMicrophone() {
        return appContext.getPackageManager().hasSystemFeature("android.hardware.microphone");
    }

    /**
     * Applies the same guard as the top of applyCropType, so a caller can test a preset before
     * applying it. Example: after setCustomDefaultSetting stored 720BW_1280BH_SMALL_NONE, asking
     * about 360BW_640BH_SMALL_NONE returns true. Without custom settings, only the no-crop preset
     * returns true.
     */
    public static Boolean isCropTypeRejected(XHConstants.XHCropTypeEnum type) {
        if (customSettingApplied && type != cropTypeEnum) {
            return true;
        }
        if (!customSettingApplied && type == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE) {
            return true;
        }
        return false;
    }

    /**
     * Zeroes the counters and speeds and copies the configured targets into the current fields, so
     * the reported state matches the configuration after a view is torn down.
     */
    public static void resetStatistics() {
        currentNetIQInterval = 1;
        videoDropBytes = 0;
        videoTotalBytes = 0;
        audioDropBytes = 0;
        audioTotalBytes = 0;
        realTimeDropBytes = 0;
        realTimeTotalBytes = 0;
        currentUploadSpeed = 0;
        currentUploadSpeed2 = 0;
        currentDownloadSpeed = 0;
        currentVideoWidth = bigVideoW;
        currentVideoHeight = bigVideoH;
        currentFPS = fpsBig;
        currentAudioBitRate = audioBitRate;
        currentBitRate = bitRateBig;
        currentVideoWidthSmall = smallVideoW;
        currentVideoHeightSmall = smallVideoH;
        currentFPSSmall = fpsSmall;
        currentBitRateSmall = bitRateSmall;
    }

    /**
     * Starts a consumer thread that forwards each stats tick from stopQueue to the callback as
     * text; tick 3 arrives as resultData "3". When the first argument is 1, the thread first turns
     * on the socket's server callback with the next two arguments. take blocks, so the loop ends
     * only on a -1 or an interrupt.
     */
    public static void startCallbackThread(final int nativeThumbenable, final int nativePostworld, final int nativeBusinessgroup, final IStarCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (1 == nativeThumbenable) {
                    getInstance().socket.interface_turnOnSocketServerCallback(nativePostworld, nativeBusinessgroup);
                }
                while (true) {
                    try {
                        Object event = stopQueue.take();
                        // equals(-1) boxes to Integer -1, which matches what stopStatsTimer
                        // queues. Ticks count up from 1, so a tick never matches.
                        if (event.equals(-1)) {
                            return;
                        }
                        callback.onResult(true, "", String.valueOf(event));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }).start();
    }

    /**
     * Builds a schedule message from this user to the target that carries the control code and
     * extra data, and sends it on the socket's online-message path. The server-relayed hangup and
     * answer methods below send 1001, 1002, 1003 and 1004 through it.
     */
    void sendVoipMessage(String to, int controlCode, Object extData) {
        XHIMMessage msgObj = StarIMMessageBuilder.buildScheduleMessage(userId, to, controlCode, extData);
        StarLog.d(logTag, "sendVoipMessage:" + msgObj.toJson());
        socket.sendOnlineMessage(msgObj);
    }

    /**
     * Booleans are stored as 1 or 0 ints so that getIntPref can read them back, and commit writes
     * them synchronously before returning.
     */
    public static void saveBooleanPref(String key, Boolean value) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("com.selrobex.sdk", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value.booleanValue() ? 1 : 0);
        editor.commit();
    }

    /**
     * Stores the app key and user id used by login, the reconnect thread and every message
     * builder, and replaces the global error callback.
     */
    private void setCredentials(String appKey, String userId, IXHErrorCallback errorCallback) {
        this.appKey = appKey;
        this.userId = userId;
        gloableErrorCallback = errorCallback;
    }

    /**
     * Maps H264 to the AVC MIME type, H265 to HEVC, and any other codec to the unknown type. It
     * returns true only for a non-empty type whose color format probe returns non-zero. On success
     * it records and saves the type and calls applyCropType(cropTypeEnum), so cropTypeEnum must be
     * non-null at that point.
     */
    public static boolean isHardEncoderAvailable(XHConstants.XHVideoCodecConfigEnum typeEnum) {
        String type;
        switch (typeEnum) {
            case STREAM_VIDEO_CODEC_H264:
                type = MediaCodecEncoderType.avcMime;
                break;
            case STREAM_VIDEO_CODEC_H265:
                type = MediaCodecEncoderType.hevcMime;
                break;
            default:
                type = MediaCodecEncoderType.unknownType;
                break;
        }
        if (type.length() != 0 && StarHardEncoder.findColorFormat(type) != 0) {
            mediaCodecEncoderType = type;
            saveEncoderType(type);
            applyCropType(cropTypeEnum);
            return true;
        }
        return false;
    }

    /**
     * Checks a crop preset, compares it with the camera sizes, and then stores and saves it and
     * rebuilds the encode sizes and hardware-encoder state. It returns true whenever the guard
     * passes, even if the camera check logged a problem.
     */
    public static Boolean applyCropType(XHConstants.XHCropTypeEnum c) {
        // With custom settings, only the preset already stored passes. Without them, the no-crop
        // preset is refused. Either refusal returns false before any state changes.
        if (customSettingApplied && c != cropTypeEnum) {
            return false;
        }
        if (!customSettingApplied && c == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE) {
            return false;
        }
        // w and h are the capture size the preset needs, in landscape order: 320x240 for the 176
        // and 240 presets, 640x480 for the 360 and 480 presets, 1280x720 for the 640 and 720
        // presets, and 1920x1080 for the 1080 presets. The no-crop preset takes the current
        // capture size.
        int w = 0;
        int h = 0;
        switch (c) {
            case STAR_VIDEO_CONFIG_176BW_320BH_88SW_160SH:
            case STAR_VIDEO_CONFIG_176BW_320BH_SMALL_NONE:
            case STAR_VIDEO_CONFIG_240BW_320BH_120SW_160SH:
            case STAR_VIDEO_CONFIG_240BW_320BH_SMALL_NONE:
                w = 320;
                h = 240;
                break;
            case STAR_VIDEO_CONFIG_360BW_640BH_180SW_320SH:
            case STAR_VIDEO_CONFIG_360BW_640BH_90SW_160SH:
            case STAR_VIDEO_CONFIG_360BW_640BH_SMALL_NONE:
            case STAR_VIDEO_CONFIG_480BW_480BH_120SW_120SH:
            case STAR_VIDEO_CONFIG_480BW_480BH_240SW_240SH:
            case STAR_VIDEO_CONFIG_480BW_480BH_SMALL_NONE:
            case STAR_VIDEO_CONFIG_480BW_640BH_120SW_160SH:
            case STAR_VIDEO_CONFIG_480BW_640BH_240SW_320SH:
            case STAR_VIDEO_CONFIG_480BW_640BH_SMALL_NONE:
                w = 640;
                h = 480;
                break;
            case STAR_VIDEO_CONFIG_640BW_640BH_160SW_160SH:
            case STAR_VIDEO_CONFIG_640BW_640BH_320SW_320SH:
            case STAR_VIDEO_CONFIG_640BW_640BH_SMALL_NONE:
            case STAR_VIDEO_CONFIG_720BW_1280BH_180SW_320SH:
            case STAR_VIDEO_CONFIG_720BW_1280BH_360SW_640SH:
            case STAR_VIDEO_CONFIG_720BW_1280BH_90SW_160SH:
            case STAR_VIDEO_CONFIG_720BW_1280BH_SMALL_NONE:
                w = 1280;
                h = 720;
                break;
            case STAR_VIDEO_CONFIG_1080BW_1920BH_135SW_240SH:
            case STAR_VIDEO_CONFIG_1080BW_1920BH_270SW_480SH:
            case STAR_VIDEO_CONFIG_1080BW_1920BH_540SW_960SH:
            case STAR_VIDEO_CONFIG_1080BW_1920BH_SMALL_NONE:
                w = 1920;
                h = 1080;
                break;
            case STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE:
                w = cameraPreviewW;
                h = cameraPreviewH;
                break;
            default:
                break;
        }

        // Compares the last listed size of each camera with w by h, logs the first camera that is
        // smaller in either dimension, and stops checking. Example: a last size of 640x480 against
        // a 1280x720 need is logged. The preset is still accepted.
        if (previewSizes != null && previewSizes.size() > 0) {
            for (int i = 0; i < previewSizes.size(); i++) {
                if (previewSizes.get(i) != null && ((List) previewSizes.get(i)).get(((List) previewSizes.get(i)).size() - 1) != null
                        && (((Size) ((List) previewSizes.get(i)).get(((List) previewSizes.get(i)).size() - 1)).width < w
                        || ((Size) ((List) previewSizes.get(i)).get(((List) previewSizes.get(i)).size() - 1)).height < h)) {
                    StarLog.e("SelroBexCore", "camera index " + i + " can not support preview size " + w + "*" + h);
                    break;
                }
            }
        }

        // Order matters here. The preset is stored and saved first, the color format is probed,
        // and applyVideoSize sets the sizes that initHardEncoders builds its probe encoders from.
        // Only after that is hard encoding turned off if the probe failed.
        cropTypeEnum = c;
        saveCropType(c);
        hardEncodeSupported = isSporrtHardEncode();
        applyVideoSize(c);
        initHardEncoders(hardEncode);
        if (!hardEncodeSupported) {
            setHardEncode(false);
        }
        return true;
    }

    /**
     * Same consumer loop as startCallbackThread, without the optional step that turns on the
     * socket server callback.
     */
    public static void runCallbackThread(final IStarCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Object event = stopQueue.take();
                        if (event.equals(-1)) {
                            return;
                        }
                        callback.onResult(true, "", String.valueOf(event));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }).start();
    }

    private void addPusher(StarVideoPusher pusher) {
        pushers.add(pusher);
    }

    /**
     * Sends a bare control message over the direct link. Like every P2P send it goes through
     * sendMsgDataToFar, so it is dropped while p2pConnected is false. The length passed is the
     * string's char count.
     */
    private void sendVoipP2PMessage(String to, int controlCode, Object extData) {
        String msgStr = StarIMMessageBuilder.buildBareControlMessage(userId, to, controlCode, extData).toJson();
        StarLog.d(logTag, "sendVoipP2PMessage:" + msgStr);
        sendMsgDataToFar(msgStr, msgStr.length());
    }

    /**
     * Updates the display label from the name table and saves the preset by its enum name, which
     * loadCropType matches back with toString.
     */
    private static void saveCropType(XHConstants.XHCropTypeEnum c) {
        for (XHConstants.XHCropTypeEnum xhcte : XHConstants.XHCropTypeEnum.values()) {
            if (xhcte.equals(c)) {
                cropTypeName = XHConstants.XHCropTypeEnumName[xhcte.ordinal()];
            }
        }
        SharedPreferences.Editor editor = appContext.getSharedPreferences("com.selrobex.sdk", Context.MODE_PRIVATE).edit();
        editor.putString("CropTypeEnum", c.toString());
        editor.commit();
    }

    /**
     * Searches by identity. A match is stopped before it is removed and the search ends at the
     * first match. An unknown pusher is ignored.
     */
    private void removePusher(StarVideoPusher pusher) {
        for (int i = 0; i < pushers.size(); ++i) {
            if (pusher == pushers.get(i)) {
                pusher.stop();
                pushers.remove(pusher);
                break;
            }
        }
    }

    /**
     * Reads an int from the same private preferences file that every save helper writes, returning
     * defValue when the key is absent.
     */
    public static int getIntPref(String key, int defValue) {
        return appContext.getSharedPreferences("com.selrobex.sdk", Context.MODE_PRIVATE).getInt(key, defValue);
    }

    /**
     * Sets the big and small encode sizes in portrait order and the camera capture size in
     * landscape order for each preset. Example: 720BW_1280BH_180SW_320SH gives big 720x1280, small
     * 180x320 and capture 1280x720. A preset that matches no case changes nothing.
     */
    private static void applyVideoSize(XHConstants.XHCropTypeEnum c) {
        switch (c) {
            // The no-crop preset swaps the current capture size into the big stream, so a capture
            // of 640x480 gives big 480x640. It has no small stream and leaves the capture size
            // untouched.
            case STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE:
                smallVideoW = 0;
                smallVideoH = 0;
                bigVideoW = cameraPreviewH;
                bigVideoH = cameraPreviewW;
                break;
            case STAR_VIDEO_CONFIG_176BW_320BH_88SW_160SH:
                smallVideoW = 88;
                smallVideoH = 160;
                bigVideoW = 176;
                bigVideoH = 320;
                cameraPreviewW = 320;
                cameraPreviewH = 240;
                break;
            case STAR_VIDEO_CONFIG_176BW_320BH_SMALL_NONE:
                smallVideoW = 0;
                smallVideoH = 0;
                bigVideoW = 176;
                bigVideoH = 320;
                cameraPreviewW = 320;
                cameraPreviewH = 240;
                break;
            case STAR_VIDEO_CONFIG_240BW_320BH_120SW_160SH:
                smallVideoW = 120;
                smallVideoH = 160;
                bigVideoW = 240;
                bigVideoH = 320;
                cameraPreviewW = 320;
                cameraPreviewH = 240;
                break;
            case STAR_VIDEO_CONFIG_240BW_320BH_SMALL_NONE:
                smallVideoW = 0;
                smallVideoH = 0;
                bigVideoW = 240;
                bigVideoH = 320;
                cameraPreviewW = 320;
                cameraPreviewH = 240;
                break;
            case STAR_VIDEO_CONFIG_360BW_640BH_90SW_160SH:
                smallVideoW = 90;
                smallVideoH = 160;
                bigVideoW = 360;
                bigVideoH = 640;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                break;
            case STAR_VIDEO_CONFIG_360BW_640BH_180SW_320SH:
                smallVideoW = 180;
                smallVideoH = 320;
                bigVideoW = 360;
                bigVideoH = 640;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                break;
            case STAR_VIDEO_CONFIG_360BW_640BH_SMALL_NONE:
                smallVideoW = 0;
                smallVideoH = 0;
                bigVideoW = 360;
                bigVideoH = 640;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                break;
            case STAR_VIDEO_CONFIG_480BW_480BH_SMALL_NONE:
                smallVideoW = 0;
                smallVideoH = 0;
                bigVideoW = 480;
                bigVideoH = 480;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                break;
            case STAR_VIDEO_CONFIG_480BW_480BH_120SW_120SH:
                smallVideoW = 120;
                smallVideoH = 120;
                bigVideoW = 480;
                bigVideoH = 480;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                break;
            case STAR_VIDEO_CONFIG_480BW_480BH_240SW_240SH:
                smallVideoW = 240;
                smallVideoH = 240;
                bigVideoW = 480;
                bigVideoH = 480;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                break;
            case STAR_VIDEO_CONFIG_480BW_640BH_120SW_160SH:
                smallVideoW = 120;
                smallVideoH = 160;
                bigVideoW = 480;
                bigVideoH = 640;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                break;
            case STAR_VIDEO_CONFIG_480BW_640BH_240SW_320SH:
                smallVideoW = 240;
                smallVideoH = 320;
                bigVideoW = 480;
                bigVideoH = 640;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                break;
            case STAR_VIDEO_CONFIG_480BW_640BH_SMALL_NONE:
                smallVideoW = 0;
                smallVideoH = 0;
                bigVideoW = 480;
                bigVideoH = 640;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                break;
            // The square 640 presets capture at 1280x720, which is larger than their 640x640
            // output. The 480 square presets likewise capture at 640x480.
            case STAR_VIDEO_CONFIG_640BW_640BH_160SW_160SH:
                smallVideoW = 160;
                smallVideoH = 160;
                bigVideoW = 640;
                bigVideoH = 640;
                cameraPreviewW = 1280;
                cameraPreviewH = 720;
                break;
            case STAR_VIDEO_CONFIG_640BW_640BH_320SW_320SH:
                smallVideoW = 320;
                smallVideoH = 320;
                bigVideoW = 640;
                bigVideoH = 640;
                cameraPreviewW = 1280;
                cameraPreviewH = 720;
                break;
            case STAR_VIDEO_CONFIG_640BW_640BH_SMALL_NONE:
                smallVideoW = 0;
                smallVideoH = 0;
                bigVideoW = 640;
                bigVideoH = 640;
                cameraPreviewW = 1280;
                cameraPreviewH = 720;
                break;
            case STAR_VIDEO_CONFIG_720BW_1280BH_90SW_160SH:
                smallVideoW = 90;
                smallVideoH = 160;
                bigVideoW = 720;
                bigVideoH = 1280;
                cameraPreviewW = 1280;
                cameraPreviewH = 720;
                break;
            case STAR_VIDEO_CONFIG_720BW_1280BH_180SW_320SH:
                smallVideoW = 180;
                smallVideoH = 320;
                bigVideoW = 720;
                bigVideoH = 1280;
                cameraPreviewW = 1280;
                cameraPreviewH = 720;
                break;
            case STAR_VIDEO_CONFIG_720BW_1280BH_360SW_640SH:
                smallVideoW = 360;
                smallVideoH = 640;
                bigVideoW = 720;
                bigVideoH = 1280;
                cameraPreviewW = 1280;
                cameraPreviewH = 720;
                break;
            case STAR_VIDEO_CONFIG_720BW_1280BH_SMALL_NONE:
                smallVideoW = 0;
                smallVideoH = 0;
                bigVideoW = 720;
                bigVideoH = 1280;
                cameraPreviewW = 1280;
                cameraPreviewH = 720;
                break;
            case STAR_VIDEO_CONFIG_1080BW_1920BH_135SW_240SH:
                smallVideoW = 135;
                smallVideoH = 240;
                bigVideoW = 1080;
                bigVideoH = 1920;
                cameraPreviewW = 1920;
                cameraPreviewH = 1080;
                break;
            case STAR_VIDEO_CONFIG_1080BW_1920BH_270SW_480SH:
                smallVideoW = 270;
                smallVideoH = 480;
                bigVideoW = 1080;
                bigVideoH = 1920;
                cameraPreviewW = 1920;
                cameraPreviewH = 1080;
                break;
            case STAR_VIDEO_CONFIG_1080BW_1920BH_540SW_960SH:
                smallVideoW = 540;
                smallVideoH = 960;
                bigVideoW = 1080;
                bigVideoH = 1920;
                cameraPreviewW = 1920;
                cameraPreviewH = 1080;
                break;
            case STAR_VIDEO_CONFIG_1080BW_1920BH_SMALL_NONE:
                smallVideoW = 0;
                smallVideoH = 0;
                bigVideoW = 1080;
                bigVideoH = 1920;
                cameraPreviewW = 1920;
                cameraPreviewH = 1080;
                break;
            default:
                break;
        }
    }

    /**
     * Writes an int synchronously with commit to the shared preferences file that getIntPref
     * reads.
     */
    public static void saveIntPref(String key, int value) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("com.selrobex.sdk", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Creates the single instance on first use. That first call also builds the socket, because
     * the constructor does so.
     */
    @KeepMe
    public static SelroBexCore getInstance() {
        if (instance == null) {
            instance = new SelroBexCore();
        }
        return instance;
    }

    /**
     * Turns hard encoding on or off and saves the choice. Success needs a passed color probe and
     * initHardEncoders returning true, which happens only when all four parameter sets exist or
     * when hard encoding is turned off. Example: setHardEncode(true) when a probe encoder gives no
     * SPS returns false, switches to the software label and saves false.
     */
    public static boolean setHardEncode(boolean isHardEncode) {
        if (hardEncodeSupported && initHardEncoders(isHardEncode)) {
            // Sizes are applied again after the probe encoders have run. The encoder labels and
            // the saved flag follow the request only on this path.
            applyVideoSize(cropTypeEnum);
            if (isHardEncode) {
                encodeModeName = "硬编";
                hardEncode = true;
            } else {
                encodeModeName = "软编";
                hardEncode = false;
            }
            saveBooleanPref("HardEncode", hardEncode);
            return true;
        }
        // This branch is also taken for setHardEncode(false) when the color probe had failed, so
        // that call returns false even though it ends in the same software mode.
        encodeModeName = "软编";
        hardEncode = false;
        saveBooleanPref("HardEncode", false);
        return false;
    }

    /**
     * Replaces any running stats timer with one that puts the next tickCount into the queue after
     * one second and then every second. The interval argument is only stored in updateInterval,
     * and the period stays one second.
     */
    public static void startStatsTimer(int interval) {
        updateInterval = interval;
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTask.cancel();
            statsTimer = null;
            statsTask = null;
        }
        statsTimer = new Timer();
        statsTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    stopQueue.put(++tickCount);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        statsTimer.schedule(statsTask, 1000L, 1000L);
    }

    @KeepMe
    public static boolean isHardEncode() {
        return hardEncode;
    }

    /**
     * Probes a color format for the current MIME type and stores it, returning whether it is
     * non-zero. Once hardEncodeSupported is false it returns false at once without probing.
     */
    @KeepMe
    private static boolean isSporrtHardEncode() {
        if (hardEncodeSupported) {
            mediaCodecColorFormat = StarHardEncoder.findColorFormat(mediaCodecEncoderType);
            return mediaCodecColorFormat != 0;
        } else {
            return false;
        }
    }

    /**
     * Starts the stats timer from a new thread, so the caller does not wait for timer creation.
     */
    public static void startStatsTimerAsync(final int interval) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                startStatsTimer(interval);
            }
        }).start();
    }

    /**
     * Removes the index from both player maps, clears its surface in the socket and resets the
     * statistics. Each stop path ends with this call.
     */
    private void stopRemoteView(int oid) {
        if (remotePlayers.containsKey(oid)) {
            remotePlayers.remove(oid);
        }
        if (previewPlayers.containsKey(oid)) {
            previewPlayers.remove(oid);
        }
        StarLog.d("", "stop clearGLSurfaceView");
        stopVideoView(oid);
        StarLog.d("", "stop resetCurrentValue");
        resetStatistics();
    }

    /**
     * Builds two short-lived hardware encoders only to read their SPS and PPS, and stops them
     * again. On success it updates the current fields and parameter sets and saves the hard flag.
     * Turning hard encoding off succeeds without building encoders.
     */
    private static boolean initHardEncoders(boolean hard) {
        StarHardEncoder encoderBL = null;
        StarHardEncoder encoderBP = null;
        if (hard) {
            try {
                // encoderBL gets the big size with height and width swapped compared with
                // encoderBP, and its sets go to the landscape fields. The bit rate is multiplied
                // by 1000, so a bitRateBig of 500 becomes 500000.
                encoderBL = new StarHardEncoder(bigVideoH, bigVideoW, fpsBig, bitRateBig * 1000, new IStarCallback() {
                    @Override
                    public void onResult(boolean ok, String errMsg, String resultData) {
                    }
                });
                encoderBP = new StarHardEncoder(bigVideoW, bigVideoH, fpsBig, bitRateBig * 1000, new IStarCallback() {
                    @Override
                    public void onResult(boolean ok, String errMsg, String resultData) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                StarLog.e("Exception", e.getMessage());
                if (encoderBL != null) {
                    encoderBL.stop();
                    encoderBL = null;
                }
                encoderBP = null;
            }
        }

        byte[] tmpSPSL = null;
        byte[] tmpPPSL = null;
        byte[] tmpSPSP = null;
        byte[] tmpPPSP = null;
        if (encoderBL != null) {
            tmpSPSL = encoderBL.getSps();
            tmpPPSL = encoderBL.getPps();
            encoderBL.stop();
        }

        if (encoderBP != null) {
            tmpSPSP = encoderBP.getSps();
            tmpPPSP = encoderBP.getPps();
            encoderBP.stop();
        }

        // With hard encoding off, the null parameter sets pass the check and clear the stored
        // ones. With hard encoding on, any missing set fails the whole call and leaves every
        // stored value unchanged.
        boolean result = true;
        if (hard && (tmpSPSL == null || tmpPPSL == null || tmpSPSP == null || tmpPPSP == null)) {
            result = false;
        }

        if (result) {
            currentVideoWidth = bigVideoW;
            currentVideoHeight = bigVideoH;
            currentFPS = fpsBig;
            currentBitRate = bitRateBig;
            currentVideoWidthSmall = smallVideoW;
            currentVideoHeightSmall = smallVideoH;
            currentFPSSmall = fpsSmall;
            currentBitRateSmall = bitRateSmall;
            spsLandscape = tmpSPSL;
            ppsLandscape = tmpPPSL;
            spsPortrait = tmpSPSP;
            ppsPortrait = tmpPPSP;
            gopSmall = 2;
            gopBig = 2;
            hardEncode = hard;
            saveBooleanPref("HardEncode", hard);
        }
        StarLog.d("SPSPPS", "initVideoSize Landscape  sps=" + spsLandscape + "|pps=" + ppsLandscape);
        StarLog.d("SPSPPS", "initVideoSize Portrait  sps=" + spsPortrait + "|pps=" + ppsPortrait);
        StarLog.d("SPSPPS", "====================================================================================");

        return result;
    }

    /**
     * Saves the encoder MIME type that loadSettings reads back on the next init.
     */
    public static void saveEncoderType(String encoderType) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("com.selrobex.sdk", Context.MODE_PRIVATE).edit();
        editor.putString("MediaCodecEncoderType", encoderType);
        editor.commit();
    }

    /**
     * Falls back to the in-memory MIME type, which starts as the AVC type, when nothing is saved.
     */
    public static String loadEncoderType() {
        return appContext.getSharedPreferences("com.selrobex.sdk", Context.MODE_PRIVATE).getString("MediaCodecEncoderType", mediaCodecEncoderType);
    }

    /**
     * Cancels the timer if one exists and always queues -1. That ends one consumer thread even
     * when no stats timer was running.
     */
    public static void stopStatsTimer() {
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTask.cancel();
            statsTimer = null;
            statsTask = null;
        }
        try {
            stopQueue.put(-1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a recorder, creates an echo canceler on its session and switches it on and off. It
     * saves 1 under AECNativeSuport only if all of that works, and 0 otherwise. The success path
     * returns from inside try, and the finally block still releases the effect and the recorder.
     */
    public void checkEchoCanceler() {
        AudioRecord record = createAudioRecord();
        // The effect classes need API level 16 (Jelly Bean). The recorder is released here if one
        // was built before the level check failed.
        if (record == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            StarLog.d(logTag, "无法初始化AudioRecord,不能判断回声消除AEC是否可用");
            if (record != null) {
                record.release();
            }
            saveIntPref("AECNativeSuport", 0);
            return;
        }
        AcousticEchoCanceler aec = AcousticEchoCanceler.create(record.getAudioSessionId());
        boolean isAvailable = AcousticEchoCanceler.isAvailable();
        StarLog.d(logTag, "是否支持回声消除(AEC) ========== " + isAvailable);
        boolean hasMicrophone = hasMicrophone();
        StarLog.d(logTag, "是否支持麦克风 ========== " + hasMicrophone);
        if (aec != null && isAvailable && hasMicrophone()) {
            try {
                aec.setEnabled(true);
                StarLog.d(logTag, "AEC is Enable");
                aec.setEnabled(false);
                StarLog.d(logTag, "AEC is Disable");
                saveIntPref("AECNativeSuport", 1);
                return;
            } catch (IllegalStateException e) {
                StarLog.e(logTag, "setEnabled() in wrong state");
            } finally {
                aec.release();
                record.release();
            }
        } else {
            if (aec != null) {
                aec.release();
            }
            record.release();
        }
        saveIntPref("AECNativeSuport", 0);
    }

    /**
     * The address is read only by the host setup inside init, so it has to be set before init.
     */
    public void setVoipServerUrl(String url) {
        VOIP_SERVER_URL = url;
    }

    /**
     * Same probe as checkEchoCanceler for automatic gain control, saving the result under
     * AGCNativeSuport. Each branch saves its own flag instead of falling through to a final save.
     */
    public void checkGainControl() {
        AudioRecord record = createAudioRecord();
        if (record == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            StarLog.d(logTag, "无法初始化AudioRecord,不能判断自动增益控制(AGC)是否可用");
            saveIntPref("AGCNativeSuport", 0);
            return;
        }
        AutomaticGainControl agc = AutomaticGainControl.create(record.getAudioSessionId());
        boolean isAvailable = AutomaticGainControl.isAvailable();
        StarLog.d(logTag, "是否支持自动增益控制(AGC) ========== " + isAvailable);
        if (agc != null && isAvailable && hasMicrophone()) {
            try {
                agc.setEnabled(true);
                StarLog.d(logTag, "AGC is Enable");
                agc.setEnabled(false);
                StarLog.d(logTag, "AGC is Disable");
                saveIntPref("AGCNativeSuport", 1);
            } catch (IllegalStateException e) {
                StarLog.e(logTag, "setEnabled() in wrong state");
                saveIntPref("AGCNativeSuport", 0);
            } finally {
                agc.release();
                record.release();
            }
        } else {
            if (agc != null) {
                agc.release();
            }
            record.release();
            saveIntPref("AGCNativeSuport", 0);
        }
    }

    public void setLiveSrcServerUrl(String url) {
        LIVE_SRC_SERVER_URL = url;
    }

    /**
     * Checks the API level before it creates a recorder. Any path that does not end in a working
     * noise suppressor saves 0 under NSNativeSuport, including the path where the recorder could
     * not be created.
     */
    public void checkNoiseSuppressor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            boolean isAvailable = NoiseSuppressor.isAvailable();
            StarLog.d(logTag, "是否支持噪声抑制器(NS) ========== " + isAvailable);
            AudioRecord record = createAudioRecord();
            if (record != null) {
                NoiseSuppressor ns = NoiseSuppressor.create(record.getAudioSessionId());
                if (ns != null && isAvailable && hasMicrophone()) {
                    try {
                        ns.setEnabled(true);
                        StarLog.d(logTag, "AGC is Enable");
                        ns.setEnabled(false);
                        StarLog.d(logTag, "AGC is Disable");
                        saveIntPref("NSNativeSuport", 1);
                    } catch (IllegalStateException e) {
                        StarLog.e(logTag, "setEnabled() in wrong state");
                        saveIntPref("NSNativeSuport", 0);
                    } finally {
                        ns.release();
                        record.release();
                    }
                } else {
                    if (ns != null) {
                        ns.release();
                    }
                    record.release();
                    saveIntPref("NSNativeSuport", 0);
                }
                return;
            }
        }
        StarLog.d(logTag, "无法初始化AudioRecord,不能判断噪声抑制器（NS）是否可用");
        saveIntPref("NSNativeSuport", 0);
    }

    public void setLiveVdnServerUrl(String url) {
        LIVE_VDN_SERVER_URL = url;
    }

    public void writeLogError(String text) {
        socket.writeLogError(text);
    }

    /**
     * Asks the socket to open the direct VoIP link to the named target. startVoipSession uses this
     * instead of server scheduling.
     */
    public void connectFarVoip(String targetName) {
        StarLog.d("VOIP P2P", "=====VOIP P2P:connectFarVoip=====");
        socket.interface_connectFarVoip(targetName);
    }

    /**
     * Thin wrapper that passes the plane buffers and strides to the socket and returns the
     * socket's result unchanged.
     */
    public int rotateAndCropToNV12(int yLen, int uvLen, byte[] y, int yStride, byte[] u, int uStride, byte[] v, int vStride,
            byte[] out, int outLen, int format, int width, int height) {
        return socket.interface_rotateAndCropToNV12(yLen, uvLen, y, yStride, u, uStride, v, vStride, out, outLen, format, width, height);
    }

    public int rotateAndCropRawToNV12(int yLen, int uvLen, byte[] raw, byte[] y, int yStride, byte[] u, int uStride, byte[] v,
            int vStride, byte[] out, int outLen, int format, int deviceOrientation, int devicePosition) {
        return socket.interface_rotateAndCropVideoRawToNV12(yLen, uvLen, raw, y, yStride, u, uStride, v, vStride, out, outLen, format,
                deviceOrientation, devicePosition);
    }

    public int convertARGBToNV21(int width, int height, byte[] nv21, int[] pixels, int count) {
        return socket.interface_ARGBToNV21(width, height, nv21, pixels, count);
    }

    public int convertNV21ToARGB(int width, int height, int[] pixels, byte[] nv21, int count) {
        return socket.interface_NV21ToARGB(width, height, pixels, nv21, count);
    }

    public int sendAudioData(StarAudioConfig audioConfig, byte[] data, int length, byte[] opusDesc, int descLen, byte[] opusData,
            int opusLen, byte[] opusLenBuf, int opusLenLen, String clientId, int streamLen, int frameCount) {
        return socket.startEncoder(audioConfig, data, length, opusDesc, descLen, opusData, opusLen, opusLenBuf, opusLenLen, clientId,
                streamLen, frameCount);
    }

    /**
     * Logs the arguments before passing them on. The byte arrays print as references, not
     * contents.
     */
    public int cropSmallVideo(byte[] data, int c1, int c2, byte[] out, int rotate, int flip, int width) {
        StarLog.v(logTag, "interface_cropSmall:" + c1 + "," + c2 + "," + data + "," + out + "," + rotate + "," + flip + "," + width);
        return socket.interface_cropSmall(c1, c2, data, out, rotate, flip, width);
    }

    /**
     * Replaces any previous C2C listener instead of adding one, and returns the singleton so that
     * calls can be chained.
     */
    public SelroBexCore addC2CListener(IStarIMC2CListener c2cListener) {
        StarLog.d(logTag, "addC2CListener: " + c2cListener);
        this.c2cListener = c2cListener;
        return getInstance();
    }

    /**
     * Creates the list on the first add. The same listener can be added twice, and
     * removeChatroomListener then removes one entry.
     */
    public SelroBexCore addChatroomListener(IStarIMChatroomListener chatroomListener) {
        StarLog.d(logTag, "addChatroomListener: " + chatroomListener);
        if (chatroomListeners == null) {
            chatroomListeners = new ArrayList<>();
        }
        chatroomListeners.add(chatroomListener);
        return getInstance();
    }

    public SelroBexCore addGroupListener(IStarIMGroupListener groupListener) {
        StarLog.d(logTag, "addGroupListener: " + groupListener);
        this.groupListener = groupListener;
        return getInstance();
    }

    public SelroBexCore addLiveListener(IStarLiveListener liveListener) {
        StarLog.d(logTag, "addLiveMessageListener: " + liveListener);
        if (liveListeners == null) {
            liveListeners = new ArrayList<>();
        }
        liveListeners.add(liveListener);
        return getInstance();
    }

    public SelroBexCore addUserStatusListener(IStarUserStatusListener userStatusListener) {
        StarLog.d(logTag, "addUserStatusListener: " + userStatusListener);
        this.userStatusListener = userStatusListener;
        return getInstance();
    }

    public SelroBexCore addVoipListener(IStarVoipListener voipListener) {
        StarLog.d(logTag, "addVoipMessageListener: " + voipListener);
        this.voipListener = voipListener;
        return getInstance();
    }

    public SelroBexCore addVoipP2PListener(IStarVoipP2PListener listener) {
        StarLog.d(logTag, "addVoipP2PMessageListener: " + listener);
        this.voipP2PListener = listener;
        return getInstance();
    }

    /**
     * Builds a text message from this user and sends it through the socket. The built message is
     * returned so the caller can match it with later send results.
     */
    public XHIMMessage sendC2CMessage(String to, String msg) {
        XHIMMessage msgObj = StarIMMessageBuilder.buildTextMessage(userId, to, msg);
        StarLog.d(logTag, "sendMessage:" + msgObj.toJson());
        socket.sendMessage(msgObj);
        return msgObj;
    }

    /**
     * Builds a control message carrying the index and sends it on the chat-room private-message
     * path, addressed by roomName.
     */
    public XHIMMessage sendChatRoomMessage(String roomName, String text, int blueIndex) {
        XHIMMessage msg = StarIMMessageBuilder.buildControlMessage(userId, text, blueIndex);
        StarLog.d(logTag, "sendChatRoomMessage");
        socket.sendChatRoomPrivateMessage(roomName, msg);
        return msg;
    }

    /**
     * Builds the same at-list message as sendGroupPushMessage but sends it on the system-group
     * path.
     */
    public XHIMMessage sendGroupMessage(String groupName, String groupId, String msgText) {
        XHIMMessage msg = StarIMMessageBuilder.buildTextMessageWithAt(userId, groupName, groupId, msgText);
        StarLog.d(logTag, "sendGroupMessage:" + groupId + " msg:" + msg.toJson());
        socket.sendSystemGroupMessage(groupName, msg);     // the group; groupId holds the @-list (buildTextMessageWithAt)
        return msg;
    }

    public void setDefaultCameraIndex(int index) {
        defaultCameraIndex = index;
    }

    /**
     * Writes 2 into one stream slot of the index's seven-slot config and sends the array. A slot
     * out of range is not written, but the array is still sent. Example: the first call for index
     * 5 with slot 2 sends 1,1,2,1,1,1,1, to the peer-stream interface if index 5 has a local push
     * and to the VDN interface otherwise.
     */
    public void setBigVideo(int oid, int streamIndex) {
        StarLog.d("", "setBigVideo:" + oid + "|" + streamIndex);
        if (!downloadConfigs.containsKey(oid)) {
            downloadConfigs.put(oid, new byte[]{1, 1, 1, 1, 1, 1, 1});
        }
        byte[] config = (byte[]) downloadConfigs.get(oid);
        if (streamIndex >= 0 && streamIndex < config.length) {
            config[streamIndex] = 2;
        }
        if (peerStreamMap.containsKey(oid) && (Boolean) peerStreamMap.get(oid)) {
            socket.interface_setPeerStreamDownloadConfig(config, config.length);
        } else {
            socket.interface_setVdnDownloadStreamConfig(config, config.length);
        }
    }

    /**
     * Applies explicit capture, encode, rate and GOP values, but only while the no-crop preset is
     * active. For any other preset the call changes nothing. The parameters shadow the static
     * capture fields, so those two assignments name the class. The small-stream current values are
     * zeroed because no-crop has no small stream.
     */
    public void applyCustomSettings(int cameraPreviewW, int cameraPreviewH, int width, int height, int fps, int bitrate,
            int gop, int audioRate) {
        StarLog.d("CustormDefaultSetting:",
                "cameraW " + cameraPreviewW + ",cameraH " + cameraPreviewH + ",videoW " + width + ",videoH "
                + height + ",fps " + fps + ",videoRate " + bitrate + ",gop " + gop + ",audioRate "
                + audioRate);
        if (cropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE) {
            SelroBexCore.cameraPreviewW = cameraPreviewW;
            SelroBexCore.cameraPreviewH = cameraPreviewH;
            bigVideoW = width;
            bigVideoH = height;
            currentVideoWidth = width;
            currentVideoHeight = height;
            currentVideoWidthSmall = 0;
            currentVideoHeightSmall = 0;
            fpsBig = fps;
            bitRateBig = bitrate;
            audioBitRate = audioRate;
            currentFPS = fps;
            currentBitRate = bitrate;
            currentFPSSmall = 0;
            currentBitRateSmall = 0;
            gopBig = gop;
        }
    }

    public void pushVideoFrame(int w, int h, int rotation, byte[] bytes, int flip) {
        socket.pushVideoPreview(w, h, rotation, bytes, flip);
    }

    /**
     * Stores the player by insertType (0 for preview, anything else for remote) and binds its view
     * to the socket at once. It binds again on each later onCreated, so a recreated surface is
     * picked up. The view must be a GL surface view when openGLESEnable is true and a texture view
     * otherwise, or the cast fails.
     */
    public void setPreviewVideoView(final int oid, final int insertType, final StarPlayer player) {
        StarLog.d("StarPlayer", "setPreviewVideoView " + insertType);
        if (insertType == 0) {
            previewPlayers.put(oid, player);
        } else {
            remotePlayers.put(oid, player);
        }
        if (openGLESEnable) {
            socket.setPreviewGLSurfaceView(oid, insertType, (MediaGLSurfaceView) player.videoView);
            ((MediaGLSurfaceView) player.videoView).addCallback(new IStarVideoCallback() {
                @Override
                public void onCreated() {
                    socket.setPreviewGLSurfaceView(oid, insertType, (MediaGLSurfaceView) player.videoView);
                }
            });
        } else {
            socket.setPreviewSurfaceView(oid, insertType, ((TextureVideoView) player.videoView).getSurface());
            ((TextureVideoView) player.videoView).addCallback(new IStarVideoCallback() {
                @Override
                public void onCreated() {
                    socket.setPreviewSurfaceView(oid, insertType, ((TextureVideoView) player.videoView).getSurface());
                }
            });
        }
    }

    /**
     * Stores the callback for the result and asks the socket for the user list of the given type.
     */
    public void setJoinCallback(int type, IXHResultCallback callback) {
        this.roomCallback = callback;
        socket.queryAllUserList(type);
    }

    /**
     * Binds both views only after every given player has reported its view as created. Example:
     * with two players, remaining starts at 2; the first onCreated leaves 1 and the second reaches
     * 0 and binds both under channelId. With no players the callback runs at once and binds
     * nothing.
     */
    public void bindPlayerPair(final int channelId, final StarPlayer localPlayer, final StarPlayer watchPlayer) {
        int viewCount;
        if (localPlayer != null) {
            viewCount = 1;
        } else {
            viewCount = 0;
        }
        if (watchPlayer != null) {
            viewCount++;
        }
        callActive.set(true);
        callPlayers.put(channelId, watchPlayer);
        final int count = viewCount;
        IStarVideoCallback callback = new IStarVideoCallback() {
            private int remaining = count;

            @Override
            public void onCreated() {
                if (--remaining <= 0) {
                    if (localPlayer != null) {
                        setPreviewVideoView(channelId, 0, localPlayer);
                    }
                    if (watchPlayer != null) {
                        setVideoView(channelId, 0, watchPlayer);
                    }
                }
            }
        };
        if (viewCount == 0) {
            callback.onCreated();
        } else {
            if (localPlayer != null) {
                localPlayer.addCallback(callback);
            }
            if (watchPlayer != null) {
                watchPlayer.addCallback(callback);
            }
        }
    }

    /**
     * Records the uploader under index oid and binds its view at stream slot index once the player
     * reports its view as created.
     */
    public void liveAddUploader(final int oid, final StarPlayer player, String uploaderId, final int index) {
        StarLiveUserInfo userInfo = new StarLiveUserInfo();
        userInfo.userId = uploaderId;
        userInfo.index = index;
        userInfo.player = player;
        if (!liveUserInfos.containsKey(oid)) {
            liveUserInfos.put(oid, new ArrayList<>());
        }
        ((List) liveUserInfos.get(oid)).add(userInfo);
        player.addCallback(new IStarVideoCallback() {
            @Override
            public void onCreated() {
                setVideoView(oid, index, player);
            }
        });
    }

    /**
     * When the index has a local push, it clears that index's flag, user list and download config,
     * stops codec type 1 and the live push, and releases videoPusher. Otherwise it only stops the
     * download. Both paths then pass type 1 to stopCodec again through setDownloadConfig and tear
     * down the view.
     */
    public void stopVideoPush(int oid, StarVideoPusher pusher) {
        if (pusher != null) {
            removePusher(pusher);
        }
        if (peerStreamMap.containsKey(oid) && (Boolean) peerStreamMap.get(oid)) {
            peerStreamMap.remove(oid);
            liveUserInfos.remove(oid);
            downloadConfigs.remove(oid);
            socket.stopCodec(1, oid);
            socket.stopStarLivePush();
            StarVideoPusher current = videoPusher;
            if (current != null) {
                current.stop();
                videoPusher = null;
            }
        } else {
            socket.stopLiveDownload();
        }
        setDownloadConfig(1, oid);
        stopRemoteView(oid);
    }

    /**
     * Sends code 1001 over the direct link and then ends the local call with stopCall.
     */
    public void sendVoipP2PControl(int oid, String from) {
        String msgStr = StarIMMessageBuilder.buildBareControlMessage(userId, from, 1001, null).toJson();
        StarLog.d(logTag, "sendVoipP2PMessage:" + msgStr);
        sendMsgDataToFar(msgStr, msgStr.length());
        stopCall(oid, true);
    }

    /**
     * Removes each entry that matches both the slot and the user id, and resets that slot's
     * download value to 1. It expects a download config for oid, created by setBigVideo,
     * setSmallVideo or setNullVideo, and a slot below 7; otherwise the array access throws.
     */
    public void liveRemoveUploader(int oid, String uploaderId, int connectedId) {
        StarLog.d(logTag, "liveRemoveUploader:" + uploaderId + ":" + connectedId);
        if (liveUserInfos.containsKey(oid)) {
            List userInfoList = (List) liveUserInfos.get(oid);
            if (userInfoList.size() > 0) {
                Iterator iterator = userInfoList.iterator();
                while (iterator.hasNext()) {
                    StarLiveUserInfo userInfo = (StarLiveUserInfo) iterator.next();
                    if (userInfo.index == connectedId && userInfo.userId.equals(uploaderId)) {
                        ((byte[]) downloadConfigs.get(oid))[userInfo.index] = 1;
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Marks the call active, flags the session as true, stores and registers the pusher, and
     * starts server scheduling toward the peer.
     */
    public void startVoipPush(int oid, String to, StarVideoPusher v) {
        callActive.set(true);
        sessionFlags.put(oid, true);
        peerId = to;
        voipPusher = v;
        addPusher(v);
        startCall(to);
    }

    /**
     * Reports hangup completion, posted to the handler when there is one, and then clears the call
     * state. It removes the call player, closes the direct link on a background thread, cancels
     * the accept timeout, and stops codec type 1 and the view. voipP2PListener is called without a
     * null check, so it must be set.
     */
    public void stopCall(int oid, boolean active) {
        Handler handler = callbackHandler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    voipP2PListener.onHangupComplete("");
                }
            });
        } else {
            voipP2PListener.onHangupComplete("");
        }
        callActive.set(false);
        peerId = "";
        callPlayers.remove(oid);
        closeFarVoip();
        p2pConnected = false;
        cancelTimeoutTimer();
        setDownloadConfig(1, oid);
        stopRemoteView(oid);
    }

    /**
     * Server-relayed counterpart of stopCall. It stops the given pusher if it is listed, tells the
     * socket with 1 or 0 whether this side ended the call, clears the call state and releases
     * voipPusher before the view teardown.
     */
    public void stopVoipPusher(int oid, boolean active, StarVideoPusher pusher) {
        if (pusher != null) {
            removePusher(pusher);
        }
        socket.stopStarVoip(active ? 1 : 0);
        callActive.set(false);
        peerId = "";
        StarVideoPusher current = voipPusher;
        if (current != null) {
            current.stop();
            voipPusher = null;
        }
        getInstance().setDownloadConfig(1, oid);
        callPlayers.remove(oid);
        stopRemoteView(oid);
    }

    /**
     * The log line decodes the payload with the platform default charset, and the raw bytes and
     * length go to the socket unchanged.
     */
    public void insertRealtimeData(int oid, byte[] realtimeData, int length) {
        StarLog.d("SelroBexCore", " sendRealtimeData " + new String(realtimeData));
        socket.interface_insertRealtimeData(oid, realtimeData, length);
    }

    /**
     * Registers a player for the preview index and binds it once its view exists. The user entry
     * uses stream slot -1 from getDefaultWatchId. A null player registers no callback but still
     * adds an entry whose player is null.
     */
    public void startPreview(Context context, final StarPlayer player) {
        StarAudioConfig audioConfig = new StarAudioConfig(audioBitRate);
        int viewCount;
        if (player != null) {
            player.setKeepWatchId(getDefaultWatchId());
            viewCount = 1;
        } else {
            viewCount = 0;
        }
        final int count = viewCount;
        IStarVideoCallback callback = new IStarVideoCallback() {
            private int remaining = count;

            @Override
            public void onCreated() {
                if (--remaining <= 0 && player != null) {
                    setPreviewVideoView(BusinessIndexUtils.getIndex("preview"), 0, player);
                }
            }
        };
        if (player != null) {
            player.addCallback(callback);
        }
        if (!liveUserInfos.containsKey(BusinessIndexUtils.getIndex("preview"))) {
            liveUserInfos.put(BusinessIndexUtils.getIndex("preview"), new ArrayList<>());
        }
        StarLiveUserInfo userInfo = new StarLiveUserInfo();
        userInfo.userId = userId;
        userInfo.index = getDefaultWatchId();
        userInfo.player = player;
        ((List) liveUserInfos.get(BusinessIndexUtils.getIndex("preview"))).add(userInfo);
    }

    /**
     * The socket receives the enum constant's name, not its ordinal.
     */
    public void setPushMode(XHConstants.PushModeType type) {
        socket.setPushMode(type.toString());
    }

    /**
     * Stores and saves the source, then sends the socket a source code (1 for MIC, 5 for
     * CAMCORDER, otherwise 7) and a stream code (3 when the stream type is STREAM_MUSIC, otherwise
     * 0). audioStreamType must already be set, because it is switched on here.
     */
    public void setAudioSource(XHConstants.XHAudioSourceEnum source) {
        StarLog.d(logTag, "interface_setAudioType:" + source);
        audioSource = source;
        audioSourceName = XHConstants.XHAudioSourceEnumName[source.ordinal()];
        saveIntPref("AudioSource", source.ordinal());
        int streamType = 3;
        int sourceType = 7;
        switch (source) {
            case MIC:
                sourceType = 1;
                break;
            case CAMCORDER:
                sourceType = 5;
                break;
            default:
                break;
        }
        switch (audioStreamType) {
            case STREAM_MUSIC:
                break;
            default:
                streamType = 0;
                break;
        }
        socket.interface_setAudioType(sourceType, streamType);
    }

    /**
     * Mirror of setAudioSource: it stores and saves the stream type and sends the same pair of
     * codes, computed from the current audioSource, which must be non-null.
     */
    public void setAudioStreamType(XHConstants.XHAudioStreamTypeEnum type) {
        StarLog.d(logTag, "interface_setAudioType:" + audioSource + "," + type);
        audioStreamType = type;
        audioStreamTypeName = XHConstants.XHAudioStreamTypeEnumName[type.ordinal()];
        saveIntPref("AudioStreamType", type.ordinal());
        int streamType = 3;
        int sourceType = 7;
        switch (audioSource) {
            case MIC:
                sourceType = 1;
                break;
            case CAMCORDER:
                sourceType = 5;
                break;
            default:
                break;
        }
        switch (type) {
            case STREAM_MUSIC:
                break;
            default:
                streamType = 0;
                break;
        }
        socket.interface_setAudioType(sourceType, streamType);
    }

    /**
     * Resets the audio data index, then sends the full encode configuration and afterwards the
     * audio-processing configuration to the socket. The media type decides which of audio and
     * video are on, and the saved enable flags can only turn them off. Example: VIDEO_ONLY with
     * videoEnable false sends 0 for both.
     */
    public void applyGlobalSetting(XHConstants.XHRtcMediaTypeEnum mediaType) {
        audioDataIndex = 0L;
        int audioFlag;
        int videoFlag;
        switch (mediaType) {
            case STAR_RTC_MEDIA_TYPE_AUDIO_ONLY:
                videoFlag = 0;
                audioFlag = 1;
                break;
            case STAR_RTC_MEDIA_TYPE_VIDEO_ONLY:
                videoFlag = 1;
                audioFlag = 0;
                break;
            default:
                videoFlag = 1;
                audioFlag = 1;
                break;
        }
        if (!audioEnable) {
            audioFlag = 0;
        }
        if (!videoEnable) {
            videoFlag = 0;
        }
        StarLog.d(logTag,
                "interface_doGlobalSetting:videoEnable=" + videoFlag + " audioEnable=" + audioFlag + " hardEncode=" + hardEncode
                + " bigVideoW=" + bigVideoW + " bigVideoH=" + bigVideoH + " fpsBig=" + fpsBig + " bitRateBig="
                + bitRateBig + " smallVideoW=" + smallVideoW + " smallVideoH=" + smallVideoH + " fpsSmall=" + fpsSmall
                + " bitRateSmall=" + bitRateSmall + " openGLESEnable=" + openGLESEnable + " dynamicBitrateAndFpsEnable="
                + dynamicBitrateAndFpsEnable + " VoipP2PEnable=" + voipP2PEnable + " AudioCodecType=" + audioCodecType
                + " VideoCodecType=" + videoCodecType + " RnnEnable=" + rnnEnable);
        socket.interface_doGlobalSetting(videoFlag, audioFlag, hardEncode ? 1 : 0, bigVideoW, bigVideoH, fpsBig, bitRateBig, smallVideoW,
                smallVideoH, fpsSmall, bitRateSmall, openGLESEnable ? 1 : 0, dynamicBitrateAndFpsEnable ? 1 : 0,
                voipP2PEnable ? 1 : 0, audioCodecType.ordinal(), videoCodecType.ordinal(), rnnEnable ? 1 : 0);
        StarLog.d(logTag, "interface_doAndroidConfig: AECConfigQulity=" + audioProcessQulity + " AECNativeSuport="
                + audioProcessAECEnable + " AGCNativeSuport=" + audioProcessAGCEnable + " NSNativeSuport="
                + (rnnEnable || !audioProcessNSEnable ? 0 : 1) + " AECConfigDelay=" + audioProcessAECDelay
                + " OpenslEnable=" + openSLESEnable);
        // Noise suppression goes out as 0 when the AI denoiser is on or NS is off. Only rnnEnable
        // false with NS on sends 1.
        socket.interface_doAndroidConfig(audioProcessQulity, audioProcessAECEnable ? 1 : 0, audioProcessAGCEnable ? 1 : 0,
                rnnEnable || !audioProcessNSEnable ? 0 : 1, audioProcessAECDelay, openSLESEnable ? 1 : 0);
    }

    /**
     * Stores the callback, asks the socket for the count, and schedules a 5000 ms one-shot timer.
     * When it fires, it reports a timeout failure to whatever callback onlineNumCallback then
     * holds, if any.
     */
    public void queryAliveUserNum(IXHResultCallback callback) {
        this.onlineNumCallback = callback;
        socket.getALiveUserNum();
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (onlineNumCallback != null) {
                    onlineNumCallback.failed("5s timeout");
                }
            }
        }, 5000L);
    }

    public void registerCallbacks(IXHResultCallback errorCallback, IStarCallback starCallback) {
        socket.startDirectLinkTest(errorCallback, starCallback);
    }

    /**
     * Stores the callback that onEvent calls with each socket event name, and starts the socket's
     * VoIP echo test.
     */
    public void setStarCallback(IStarCallback starCallback) {
        this.starCallback = starCallback;
        socket.voipEchoTest();
    }

    /**
     * Passes the recorder to the current video pusher, so setVideoPusher must have run first.
     */
    public void setRecorder(IXHRecorder recorder) {
        videoPusher.setRecorder(recorder);
    }

    /**
     * Registers the pusher and marks its level in peerStreamMap as a local push, which steers the
     * download-config methods and stopVideoPush. Every live listener then gets a success result
     * with an empty message.
     */
    public void setVideoPusher(StarVideoPusher v) {
        peerStreamMap.put(v.getLevel(), true);
        videoPusher = v;
        addPusher(v);
        if (liveListeners != null) {
            for (int i = 0; i < liveListeners.size(); i++) {
                liveListeners.get(i).onLiveControlResult(true, "");
            }
        }
    }

    public void sendPacket(Boolean isRight, byte[] data, int offset, int length) {
        socket.pushVideoRaw(isRight, data, offset, length);
    }

    /**
     * Stores the URL for startPushThread and also passes it to the socket's setLogFile.
     */
    public void setPushUrl(String url) {
        pushUrl = url;
        socket.setLogFile(url);
    }

    public void createChatRoom(String roomName, int level) {
        StarLog.d(logTag, "createChatRoom");
        socket.requestCreateChatRoom(roomName, level);
    }

    public void deleteFromList(String roomId, int type, String listName, IXHResultCallback callback) {
        StarLog.d(logTag, "deleteFromList:" + listName);
        this.deleteCallback = callback;
        socket.requestDelFromChatRoomList(roomId, type, listName);
    }

    public void saveToChatroomList(String roomId, int type, String modelName, String modelContent, IXHResultCallback callback) {
        StarLog.d(logTag, "saveToChatroomList:" + type + "|" + modelName + "|" + modelContent);
        this.saveCallback = callback;
        socket.requestSaveToChatRoomList(roomId, type, modelName, modelContent);
    }

    /**
     * Ordinal 0 maps to the public live type and any other ordinal to the login type, and the
     * ordinal itself is passed as well. The three overloads differ only in the enum they take.
     */
    public void createRoom(String name, XHConstants.XHLiveType type, int level, String extra) {
        socket.startLiveSrcScheduleWithType(name, level, type.ordinal() == 0 ? StarLiveType.PUBLIC : StarLiveType.LOGIN, type.ordinal(), extra);
    }

    public void createRoom(String name, XHConstants.XHMeetingType type, int level, String extra) {
        socket.startLiveSrcScheduleWithType(name, level, type.ordinal() == 0 ? StarLiveType.PUBLIC : StarLiveType.LOGIN, type.ordinal(), extra);
    }

    public void createRoom(String name, XHConstants.XHSuperRoomType type, int level, String extra) {
        socket.startLiveSrcScheduleWithType(name, level, type.ordinal() == 0 ? StarLiveType.PUBLIC : StarLiveType.LOGIN, type.ordinal(), extra);
    }

    /**
     * Full init against the schedule hosts. In order, it sets the crash handler on the application
     * context, stores the handler and credentials, runs the audio-effect probes, loads settings,
     * passes the host addresses, applies the crop preset and logs the state.
     */
    public void initSdk(String appKey, String userId, IXHErrorCallback errorCallback, Handler setHandler) {
        CrashHandler.getInstance().init(appContext.getApplicationContext());
        callbackHandler = setHandler;
        setCredentials(appKey, userId, errorCallback);
        checkAudioDevices();
        loadSettings();
        StarSocket.initScheduleHosts(STAR_LOGIN_URL, IM_SCHEDULE_URL, LIVE_SRC_SCHEDULE_URL, LIVE_VDN_SCHEDULE_URL,
                CHAT_ROOM_SCHEDULE_URL, VOIP_SERVER_URL);
        applyCropType(cropTypeEnum);
        logInitState();
    }

    /**
     * Stores the callback for the result and asks the socket for every entry of the named list in
     * the room.
     */
    public void queryList(String roomId, String listName, IXHResultCallback callback) {
        StarLog.d(logTag, "queryList:" + listName);
        this.queryCallback = callback;
        socket.requestQueryAllChatRoomList(roomId, listName);
    }

    /**
     * Sends log level 3 when enabled and 0 when disabled.
     */
    public void setLogEnable(boolean enable) {
        StarSocket target;
        int level;
        if (enable) {
            target = socket;
            level = 3;
        } else {
            target = socket;
            level = 0;
        }
        target.setLogLevel(level);
    }

    /**
     * Marks custom settings as applied, which limits applyCropType to the preset given here. It
     * only assigns fields and saves nothing. A later init's loadSettings reads hard encode, OpenGL
     * and audio enable from preferences again, but keeps this non-null preset and the Camera2 and
     * device choices.
     */
    public void setCustomDefaultSetting(boolean isIOT, boolean enableCamera2, int camIndex, int camMirror, boolean hardEncode,
            boolean enableAudio, boolean openGLES, XHConstants.XHCropTypeEnum type) {
        StarLog.d("CustormDefaultSetting:",
                "isIotDev " + isIOT + ",isCamera2 " + enableCamera2 + ",cameraIndex " + camIndex + ",mirror "
                + camMirror + ",isHW " + hardEncode + ",isAudioEnable " + enableAudio + ",isGL "
                + openGLES + ",cropType " + type);
        customSettingApplied = true;
        isIotDevice = isIOT;
        isCamera2Enable = enableCamera2;
        defaultCameraIndex = camIndex;
        defaultCameraMirror = camMirror;
        SelroBexCore.hardEncode = hardEncode;
        openGLESEnable = openGLES;
        audioEnable = enableAudio;
        cropTypeEnum = type;
    }

    /**
     * Keeps the current camera index, mirror and OpenGL choice, sets video enable without saving
     * it, and clamps and saves the big-stream frame rate and bit rate.
     */
    public void applyCustomDefaults(boolean enableAudio, boolean enableVideo, int fps, int bitrate, boolean enableCamera2,
            boolean hardEncode, boolean isIOT, XHConstants.XHCropTypeEnum type) {
        setCustomDefaultSetting(isIOT, enableCamera2, defaultCameraIndex, defaultCameraMirror, hardEncode, enableAudio,
                openGLESEnable, type);
        videoEnable = enableVideo;
        setFpsBigAndBitrate(fps, bitrate);
    }

    public void sendData(byte[] data, int length) {
        socket.pushVideoNalu(data, length);
    }

    /**
     * Sends a control message carrying the index to the chat room on the shared-message path, not
     * the private path.
     */
    public XHIMMessage sendChatRoomMessage(String text, int blueIndex) {
        XHIMMessage msg = StarIMMessageBuilder.buildControlMessage(userId, text, blueIndex);
        StarLog.d(logTag, "sendChatRoomMessage:" + msg.toJson());
        socket.sendChatRoomMessage(msg);
        return msg;
    }

    /**
     * Builds a text message and sends it on the online-message path, which is the same path
     * sendVoipMessage uses.
     */
    public XHIMMessage sendOnlineMessage(String to, String msg) {
        XHIMMessage msgObj = StarIMMessageBuilder.buildTextMessage(userId, to, msg);
        StarLog.d(logTag, "sendOnlineMessage:" + msgObj.toJson());
        socket.sendOnlineMessage(msgObj);
        return msgObj;
    }

    /**
     * Sends the at-list message on the regular group path. sendGroupMessage sends the same message
     * on the system-group path.
     */
    public XHIMMessage sendGroupPushMessage(String groupName, String groupId, String msgText) {
        XHIMMessage msg = StarIMMessageBuilder.buildTextMessageWithAt(userId, groupName, groupId, msgText);
        StarLog.d(logTag, "sendGroupMessage:" + groupId + " msg:" + msg.toJson());
        socket.sendGroupMessage(groupName, msg);
        return msg;
    }

    /**
     * Runs the socket's push loop on a new thread, but only when a non-empty push URL was set. The
     * thread reads pushUrl again when it starts.
     */
    public void startPushThread() {
        String url = pushUrl;
        if (url != null && url.length() != 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    socket.startPushThread(pushUrl, appContext);
                }
            }).start();
        }
    }

    public void setDefaultCameraMirror(int mirror) {
        defaultCameraMirror = mirror;
    }

    /**
     * Writes 1 into one stream slot and sends the whole array, with the same lookup and routing as
     * setBigVideo.
     */
    public void setSmallVideo(int oid, int connectedId) {
        StarLog.d("", "setSmallVideo:" + oid + "|" + connectedId);
        if (!downloadConfigs.containsKey(oid)) {
            downloadConfigs.put(oid, new byte[]{1, 1, 1, 1, 1, 1, 1});
        }
        byte[] config = (byte[]) downloadConfigs.get(oid);
        if (connectedId >= 0 && connectedId < config.length) {
            config[connectedId] = 1;
        }
        if (peerStreamMap.containsKey(oid) && (Boolean) peerStreamMap.get(oid)) {
            socket.interface_setPeerStreamDownloadConfig(config, config.length);
        } else {
            socket.interface_setVdnDownloadStreamConfig(config, config.length);
        }
    }

    /**
     * Binds a stream view with the same immediate-and-on-recreate pattern as setPreviewVideoView,
     * but keeps no player map. insertType is passed as the stream slot.
     */
    public void setVideoView(final int oid, final int insertType, final StarPlayer player) {
        StarLog.d("StarPlayer", "setVideoView  oid " + oid + " | " + insertType);
        if (openGLESEnable) {
            socket.setGLSurfaceView(oid, insertType, (MediaGLSurfaceView) player.videoView);
            ((MediaGLSurfaceView) player.videoView).addCallback(new IStarVideoCallback() {
                @Override
                public void onCreated() {
                    socket.setGLSurfaceView(oid, insertType, (MediaGLSurfaceView) player.videoView);
                }
            });
        } else {
            socket.setSurfaceView(oid, insertType, ((TextureVideoView) player.videoView).getSurface());
            ((TextureVideoView) player.videoView).addCallback(new IStarVideoCallback() {
                @Override
                public void onCreated() {
                    socket.setSurfaceView(oid, insertType, ((TextureVideoView) player.videoView).getSurface());
                }
            });
        }
    }

    /**
     * Same counting scheme as bindPlayerPair, keyed by the loopback index: both views bind only
     * after every given player reports its view as created.
     */
    public void bindLoopbackPair(final int loopbackIndex, final StarPlayer local, final StarPlayer remote) {
        int viewCount;
        if (local != null) {
            viewCount = 1;
        } else {
            viewCount = 0;
        }
        if (remote != null) {
            viewCount++;
        }
        callActive.set(true);
        callPlayers.put(loopbackIndex, remote);
        final int count = viewCount;
        IStarVideoCallback callback = new IStarVideoCallback() {
            private int remaining = count;

            @Override
            public void onCreated() {
                if (--remaining <= 0) {
                    if (local != null) {
                        setPreviewVideoView(loopbackIndex, 0, local);
                    }
                    if (remote != null) {
                        setVideoView(loopbackIndex, 0, remote);
                    }
                }
            }
        };
        if (viewCount == 0) {
            callback.onCreated();
        } else {
            if (local != null) {
                local.addCallback(callback);
            }
            if (remote != null) {
                remote.addCallback(callback);
            }
        }
    }

    /**
     * Sends code 1002 over the direct link, ends the local call with stopCall and cancels the
     * accept timeout.
     */
    public void sendVoipP2PCode1002(int oid, String from) {
        String msgStr = StarIMMessageBuilder.buildBareControlMessage(userId, from, 1002, null).toJson();
        StarLog.d(logTag, "sendVoipP2PMessage:" + msgStr);
        sendMsgDataToFar(msgStr, msgStr.length());
        stopCall(oid, true);
        cancelTimeoutTimer();
    }

    /**
     * Same as startVoipPush, except that it also raises callingFlag before scheduling starts.
     */
    public void startVoipPushMode(int oid, String to, StarVideoPusher v) {
        callActive.set(true);
        sessionFlags.put(oid, true);
        peerId = to;
        callingFlag.set(true);
        voipPusher = v;
        addPusher(v);
        startCall(to);
    }

    /**
     * Sets every slot to 0 when isNullAudio is true and to 1 otherwise, then sends the array with
     * the same routing as setBigVideo. Example: true sends seven zeros.
     */
    public void setNullVideo(int oid, boolean isNullAudio) {
        StarLog.d("", "setNullVideo:!!!!" + oid);
        if (!downloadConfigs.containsKey(oid)) {
            downloadConfigs.put(oid, new byte[]{1, 1, 1, 1, 1, 1, 1});
        }
        byte[] config = (byte[]) downloadConfigs.get(oid);
        for (int i = 0; i < config.length; i++) {
            if (isNullAudio) {
                config[i] = 0;
            } else {
                config[i] = 1;
            }
        }
        if (peerStreamMap.containsKey(oid) && (Boolean) peerStreamMap.get(oid)) {
            socket.interface_setPeerStreamDownloadConfig(config, config.length);
        } else {
            socket.interface_setVdnDownloadStreamConfig(config, config.length);
        }
    }

    /**
     * Only one C2C listener is held, so removal clears the slot without comparing it with the
     * argument.
     */
    public void removeC2CListener(IStarIMC2CListener listener) {
        StarLog.d(logTag, "removeC2CListener: " + listener);
        c2cListener = null;
    }

    /**
     * Removes the first entry identical to the argument and stops there. An entry added twice
     * needs two calls to remove.
     */
    public void removeChatroomListener(IStarIMChatroomListener listener) {
        StarLog.d(logTag, "removeChatroomListener: " + listener);
        if (chatroomListeners != null) {
            for (int i = 0; i < chatroomListeners.size(); i++) {
                if (chatroomListeners.get(i) == listener) {
                    chatroomListeners.remove(listener);
                    return;
                }
            }
        }
    }

    public void removeGroupListener(IStarIMGroupListener listener) {
        StarLog.d(logTag, "removeGroupListener: " + listener);
        groupListener = null;
    }

    public void removeLiveListener(IStarLiveListener listener) {
        StarLog.d(logTag, "removeLiveMessageListener: " + listener);
        if (liveListeners != null) {
            for (int i = 0; i < liveListeners.size(); i++) {
                if (liveListeners.get(i) == listener) {
                    liveListeners.remove(listener);
                    return;
                }
            }
        }
    }

    public void removeUserStatusListener(IStarUserStatusListener listener) {
        StarLog.d(logTag, "removeUserStatusListener: " + listener);
        userStatusListener = null;
    }

    public void removeVoipListener(IStarVoipListener listener) {
        StarLog.d(logTag, "removeVoipMessageListener: " + listener);
        voipListener = null;
    }

    public void writeLogVerbose(String text) {
        socket.writeLogVerbose(text);
    }

    /**
     * Lighter init against the schedule hosts that skips the audio-effect probes. The preference
     * flags from earlier probes stay as they were.
     */
    public void initSdkLite(String appKey, String userId, IXHErrorCallback errorCallback, Handler setHandler) {
        CrashHandler.getInstance().init(appContext);
        callbackHandler = setHandler;
        setCredentials(appKey, userId, errorCallback);
        loadSettings();
        StarSocket.initScheduleHosts(STAR_LOGIN_URL, IM_SCHEDULE_URL, LIVE_SRC_SCHEDULE_URL, LIVE_VDN_SCHEDULE_URL,
                CHAT_ROOM_SCHEDULE_URL, VOIP_SERVER_URL);
        applyCropType(cropTypeEnum);
        logInitState();
    }

    public void setIotDevice(boolean enabled) {
        isIotDevice = enabled;
    }

    public XHConstants.PushModeType getPushMode() {
        socket.getPushMode();
        return null;
    }

    public XHIMMessage sendChatRoomMessage(String roomName, String to, String text) {
        XHIMMessage msg = StarIMMessageBuilder.buildPlainMessage(userId, to, text);
        StarLog.d(logTag, "sendChatRoomMessage");
        socket.sendChatRoomPrivateMessage(to, msg);
        return msg;
    }

    /**
     * Unlike stopVideoPush, it always clears the surface first and stops the live push, and it
     * passes type 0 instead of 1 through setDownloadConfig.
     */
    public void stopPushing(int oid) {
        socket.clearGLSurfaceView(oid);
        socket.stopStarLivePush();
        if (peerStreamMap.containsKey(oid)) {
            peerStreamMap.remove(oid);
        }
        StarVideoPusher current = videoPusher;
        if (current != null) {
            current.stop();
            videoPusher = null;
        }
        setDownloadConfig(0, oid);
        stopRemoteView(oid);
    }

    /**
     * Passes the new size to each current pusher in turn and skips slots that are null.
     */
    public void lowerEncodeLevel(int w, int h) {
        StarVideoPusher preview = previewPusher;
        if (preview != null) {
            preview.encodeLevelDown(w, h);
        }
        StarVideoPusher loopback = loopbackPusher;
        if (loopback != null) {
            loopback.encodeLevelDown(w, h);
        }
        StarVideoPusher video = videoPusher;
        if (video != null) {
            video.encodeLevelDown(w, h);
        }
        StarVideoPusher voip = voipPusher;
        if (voip != null) {
            voip.encodeLevelDown(w, h);
        }
    }

    /**
     * Sends code 1003 over the direct link without changing any local call state.
     */
    public void sendVoipP2PCode1003(int oid, String from) {
        String msgStr = StarIMMessageBuilder.buildBareControlMessage(userId, from, 1003, null).toJson();
        StarLog.d(logTag, "sendVoipP2PMessage:" + msgStr);
        sendMsgDataToFar(msgStr, msgStr.length());
    }

    /**
     * Sends code 1001 through the server to the call peer, then tears down as the side that ended
     * the call.
     */
    public void stopVoipWithPusher(int oid, String callId, StarVideoPusher pusher) {
        sendVoipMessage(callId, 1001, null);
        stopVoipPusher(oid, true, pusher);
    }

    public void removeVoipP2PListener(IStarVoipListener listener) {
        StarLog.d(logTag, "removeVoipP2PMessageListener: " + listener);
        voipP2PListener = null;
    }

    public void writeLogDebug(String text) {
        socket.writeLogDebug(text);
    }

    public void banToSendMessage(String memberId, int seconds) {
        StarLog.d(logTag, "banToSendMessage:" + memberId + " tims:" + seconds);
        socket.banToSendMsg(memberId, seconds);
    }

    public void addUserToGroup(String groupName, String userIds) {
        StarLog.d(logTag, "addUserToGroup:" + groupName + " userIds:" + userIds);
        socket.addUserToGroup(groupName, userIds);
    }

    /**
     * Full init against the server hosts instead of the schedule hosts, including the audio-effect
     * probes.
     */
    public void initSdkImServer(String appKey, String userId, IXHErrorCallback errorCallback, Handler setHandler) {
        CrashHandler.getInstance().init(appContext);
        callbackHandler = setHandler;
        setCredentials(appKey, userId, errorCallback);
        checkAudioDevices();
        loadSettings();
        StarSocket.initSdkHosts(IM_SERVER_URL, LIVE_SRC_SERVER_URL, LIVE_VDN_SERVER_URL, CHAT_ROOM_SERVER_URL, VOIP_SERVER_URL);
        applyCropType(cropTypeEnum);
        logInitState();
    }

    /**
     * Lists the camera preview sizes again, which changes what the next applyCropType size check
     * compares against.
     */
    public void setCamera2Enabled(boolean enabled) {
        isCamera2Enable = enabled;
        previewSizes = StarCameraManager.listCameras(appContext);
    }

    /**
     * Clears the listeners and the login flag before the socket logout. With loggedIn false,
     * startReconnectThread no longer reconnects. The P2P listener is not cleared here.
     */
    public void logout() {
        StarLog.d(logTag, "logout ");
        if (c2cListener != null) {
            c2cListener = null;
        }
        if (groupListener != null) {
            groupListener = null;
        }
        if (voipListener != null) {
            voipListener = null;
        }
        if (userStatusListener != null) {
            userStatusListener = null;
        }
        if (liveListeners != null) {
            StarLog.d(logTag, "liveListeners.clear()");
            liveListeners.clear();
        }
        if (chatroomListeners != null) {
            StarLog.d(logTag, "chatroomListeners.clear()");
            chatroomListeners.clear();
        }
        loggedIn = false;
        socket.logout();
    }

    public void switchCamera(int index) {
        StarCameraManager.getInstance().switchCamera(index);
    }

    /**
     * Forwards the type and index to the socket's stopCodec. The stop paths pass type 1, and
     * stopPushing passes 0.
     */
    public void setDownloadConfig(int type, int index) {
        socket.stopCodec(type, index);
    }

    /**
     * Marks the call active, flags the session false and starts direct-link data transfer before
     * it sends code 1000 to the peer.
     */
    public void sendVoipP2PCode1000(int oid, String from) {
        callActive.set(true);
        sessionFlags.put(oid, false);
        startTransVoipData();
        String msgStr = StarIMMessageBuilder.buildBareControlMessage(userId, from, 1000, null).toJson();
        StarLog.d(logTag, "sendVoipP2PMessage:" + msgStr);
        sendMsgDataToFar(msgStr, msgStr.length());
    }

    /**
     * Sends code 1002 through the server, then tears down as the side that ended the call.
     */
    public void stopVoipPush(int oid, String callId, StarVideoPusher pusher) {
        sendVoipMessage(callId, 1002, null);
        stopVoipPusher(oid, true, pusher);
    }

    public void writeLogInfo(String text) {
        socket.writeLogDebug(text);
    }

    public void deleteUserFromGroup(String groupName, String userIds) {
        StarLog.d(logTag, "deleteUserFromGroup:" + groupName + " userIds:" + userIds);
        socket.removeUserFromGroup(groupName, userIds);
    }

    /**
     * Server-host init without the audio-effect probes.
     */
    public void initSdkServer(String appKey, String userId, IXHErrorCallback errorCallback, Handler setHandler) {
        CrashHandler.getInstance().init(appContext);
        callbackHandler = setHandler;
        setCredentials(appKey, userId, errorCallback);
        loadSettings();
        StarSocket.initSdkHosts(IM_SERVER_URL, LIVE_SRC_SERVER_URL, LIVE_VDN_SERVER_URL, CHAT_ROOM_SERVER_URL, VOIP_SERVER_URL);
        applyCropType(cropTypeEnum);
        logInitState();
    }

    /**
     * Sets the flag only. There is no probe, no saved value and no rebuild of the parameter sets,
     * and the next init's loadSettings replaces it with the stored value.
     */
    public void setHardEncodeFlag(boolean hard) {
        hardEncode = hard;
    }

    /**
     * Builds a plain message to the target and sends it on the chat-room shared-message path.
     */
    public XHIMMessage sendChatRoomMessage(String to, String text) {
        XHIMMessage msg = StarIMMessageBuilder.buildPlainMessage(userId, to, text);
        StarLog.d(logTag, "sendChatRoomMessage:" + msg.toJson());
        socket.sendChatRoomMessage(msg);
        return msg;
    }

    public void removeLiveAndChatroomListener() {
        StarLog.d(logTag, "removeLiveAndChatroomListener: ");
        if (liveListeners != null) {
            StarLog.d(logTag, "liveListeners.clear()");
            liveListeners.clear();
        }
        if (chatroomListeners != null) {
            StarLog.d(logTag, "chatroomListeners.clear()");
            chatroomListeners.clear();
        }
    }

    public void setRuntimeAudioEnable(int status) {
        socket.interface_setRuntimeAudioEnable(status);
    }

    /**
     * Clamps the frame rate to 1..30 and the bit rate to 1..2000 before storing and saving them.
     * Example: fps 0 becomes 1, fps 45 becomes 30, and bitrate 3000 becomes 2000.
     */
    public void setFpsBigAndBitrate(int fps, int bitrate) {
        if (fps <= 0) {
            fps = 1;
        }
        if (fps > 30) {
            fps = 30;
        }
        if (bitrate <= 0) {
            bitrate = 1;
        }
        if (bitrate > 2000) {
            bitrate = 2000;
        }
        fpsBig = fps;
        saveIntPref("FpsBig", fps);
        bitRateBig = bitrate;
        saveIntPref("BitrateBig", bitrate);
    }

    /**
     * Same as sendVoipP2PCode1000, but sends code 1100, which the receiving side reports as
     * onIncomingAudioCall.
     */
    public void sendVoipP2PCode1100(int oid, String from) {
        callActive.set(true);
        sessionFlags.put(oid, false);
        startTransVoipData();
        String msgStr = StarIMMessageBuilder.buildBareControlMessage(userId, from, 1100, null).toJson();
        StarLog.d(logTag, "sendVoipP2PMessage:" + msgStr);
        sendMsgDataToFar(msgStr, msgStr.length());
    }

    /**
     * Answers through the socket and sends code 1004 via the server. The pusher is stored in
     * voipPusher but not added to the pusher list.
     */
    public void startVoipPushAlt(int oid, String to, StarVideoPusher v) {
        callActive.set(true);
        sessionFlags.put(oid, false);
        voipPusher = v;
        socket.doVoipResponse(to);
        sendVoipMessage(to, 1004, null);
    }

    /**
     * Keeps the token so that startReconnectThread can reuse it. The app key and user id come from
     * the last init call.
     */
    public void login(String token) {
        StarLog.d(logTag, "login: " + userId);
        loginToken = token;
        socket.startConnect(appContext, appKey, userId, token);
    }

    /**
     * Stores and saves the flag that applyGlobalSetting uses to turn audio off, whatever media
     * type is requested.
     */
    public void setAudioEnable(boolean enable) {
        audioEnable = enable;
        saveIntPref("AudioEnable", enable ? 1 : 0);
    }

    public void applyGetGroupList() {
        StarLog.d(logTag, "applyGetGroupList");
        socket.queryGroupList();
    }

    public void setRuntimeVideoEnable(int status) {
        socket.interface_setRuntimeVideoEnable(status);
    }

    /**
     * Clamps the frame rate to 1..30 and the bit rate to 1..200, then stores and saves both.
     * Example: bitrate 500 becomes 200.
     */
    public void setFpsSmallAndBitrate(int fps, int bitrate) {
        if (fps <= 0) {
            fps = 1;
        }
        if (fps > 30) {
            fps = 30;
        }
        if (bitrate <= 0) {
            bitrate = 1;
        }
        if (bitrate > 200) {
            bitrate = 200;
        }
        fpsSmall = fps;
        saveIntPref("FpsSmall", fps);
        bitRateSmall = bitrate;
        saveIntPref("BitrateSmall", bitrate);
    }

    /**
     * The third argument is 1 for joining and 0 for leaving; joinLiveGroup passes the same 1 and
     * leaveGroup passes 0.
     */
    public void joinGroup(int oid, String groupName) {
        socket.startLiveSrcUpload(oid, groupName, 1);
    }

    /**
     * Like startVoipPush, but opens the direct link to the peer instead of starting server
     * scheduling.
     */
    public void startVoipSession(int channelId, String to, StarVideoPusher v) {
        callActive.set(true);
        sessionFlags.put(channelId, true);
        peerId = to;
        voipPusher = v;
        addPusher(v);
        connectFarVoip(to);
    }

    public void createGroup(String groupName) {
        StarLog.d(logTag, "createGroup:" + groupName);
        socket.createGroup(groupName);
    }

    public void sendDataToFar(String receiver, int content) {
        socket.sendDataToFar(receiver, content);
    }

    public void setVideoEnable(boolean enable) {
        videoEnable = enable;
        saveIntPref("VideoEnable", enable ? 1 : 0);
    }

    public void quitChatRoom() {
        StarLog.d(logTag, "quitChatRoom");
        socket.stopChatRoom();
    }

    public void stopVideoView(int index) {
        socket.clearGLSurfaceView(index);
    }

    public void joinLiveGroup(int oid, String groupName) {
        socket.startLiveSrcUpload(oid, groupName, 1);
    }

    /**
     * Sends code 1004 over the direct link, stores and registers the pusher, remembers the peer
     * and arms the five-minute timeout. stopCall or sendVoipP2PCode1002 cancel that timeout;
     * otherwise it stops the call.
     */
    public void acceptVoipP2PCall(int oid, String to, StarVideoPusher v) {
        callActive.set(true);
        sessionFlags.put(oid, false);
        String msgStr = StarIMMessageBuilder.buildBareControlMessage(userId, to, 1004, null).toJson();
        StarLog.d(logTag, "sendVoipP2PMessage:" + msgStr);
        sendMsgDataToFar(msgStr, msgStr.length());
        voipPusher = v;
        addPusher(v);
        pendingCallId = to;
        startTimeoutTimer();
    }

    public void deleteGroup(String groupName) {
        StarLog.d(logTag, "deleteGroup:" + groupName);
        socket.deleteGroup(groupName);
    }

    /**
     * Forwards only while p2pConnected is true. Otherwise the data is logged and dropped, with no
     * queueing or retry.
     */
    public void sendMsgDataToFar(String data, int length) {
        StarLog.d("VOIP P2P", "=====VOIP P2P:sendMsgDataToFar=====" + data);
        StarLog.d("VOIP P2P", "=====VOIP P2P:isP2PConnected=====" + p2pConnected);
        if (p2pConnected) {
            socket.interface_sendMsgDataToFar(data, length);
        }
    }

    /**
     * Sets the renderer choice without saving it, so the next init's loadSettings replaces it with
     * the stored value.
     */
    public void setOpenGLESEnable(boolean enable) {
        openGLESEnable = enable;
    }

    public void deleteChatRoom() {
        StarLog.d(logTag, "deleteChatRoom");
        socket.deleteChatRoom();
    }

    /**
     * Clamps the audio bit rate into range before storing and saving it. Example: 4 becomes 6 and
     * 200 becomes 128.
     */
    public void setAudioBitRate(int bitRate) {
        if (bitRate < 6) {
            bitRate = 6;
        }
        if (bitRate > 128) {
            bitRate = 128;
        }
        audioBitRate = bitRate;
        saveIntPref("AudioRate", bitRate);
    }

    public void leaveGroup(int oid, String groupName) {
        socket.startLiveSrcUpload(oid, groupName, 0);
    }

    public void applyGetUserList(String groupName) {
        StarLog.d(logTag, "applyGetUserList:" + groupName);
        socket.queryGroupMembers(groupName);
    }

    public void stopVoipCodec() {
        socket.stopStarVoipDirectLink();
        StarLog.d(logTag, "STAR_EVENT_VOIP_STOP_OK Codec stop");
    }

    public void startVoipCall(int channelId, String targetName) {
        applyGlobalSetting(XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO);
        socket.startLiveVdnDownload(channelId, targetName);
    }

    public void groupPushIgnore(String groupId) {
        StarLog.d(logTag, "groupPushIgnore:" + groupId);
        socket.setGroupPushIgnore(groupId);
    }

    /**
     * Sets and saves the renderer choice so that it survives the next init. It always returns
     * true.
     */
    public boolean setOpenGLESEnabledAndSave(boolean enabled) {
        openGLESEnable = enabled;
        saveBooleanPref("OpenglEnable", enabled);
        return true;
    }

    /**
     * Sets each player's watched stream and binds both views under the loopback index once every
     * given player's view exists. The local player binds as preview slot 0 and the watch player at
     * its stream slot. Only the local player gets a user entry. With no players the callback never
     * runs.
     */
    @KeepMe
    public void initLoopTest(Activity activity, final StarPlayer localPlayer, int localStreamIndex, final StarPlayer watchPlayer,
            final int watchStreamIndex) {
        StarAudioConfig audioConfig = new StarAudioConfig(audioBitRate);
        int viewCount;
        if (localPlayer != null) {
            localPlayer.setKeepWatchId(localStreamIndex);
            viewCount = 1;
        } else {
            viewCount = 0;
        }
        if (watchPlayer != null) {
            watchPlayer.setKeepWatchId(watchStreamIndex);
            viewCount++;
        }
        final int count = viewCount;
        IStarVideoCallback callback = new IStarVideoCallback() {
            private int remaining = count;

            @Override
            public void onCreated() {
                if (--remaining <= 0) {
                    int loopbackIndex = BusinessIndexUtils.getIndex("loopback");
                    if (localPlayer != null) {
                        setPreviewVideoView(loopbackIndex, 0, localPlayer);
                    }
                    if (watchPlayer != null) {
                        setVideoView(loopbackIndex, watchStreamIndex, watchPlayer);
                    }
                }
            }
        };
        if (localPlayer != null) {
            localPlayer.addCallback(callback);
        }
        if (watchPlayer != null) {
            watchPlayer.addCallback(callback);
        }
        StarLiveUserInfo userInfo = new StarLiveUserInfo();
        userInfo.userId = userId;
        userInfo.index = localStreamIndex;
        userInfo.player = localPlayer;
        if (!liveUserInfos.containsKey(BusinessIndexUtils.getIndex("loopback"))) {
            liveUserInfos.put(BusinessIndexUtils.getIndex("loopback"), new ArrayList<>());
        }
        ((List) liveUserInfos.get(BusinessIndexUtils.getIndex("loopback"))).add(userInfo);
    }

    /**
     * Four-player version: the big and small local views bind as preview slots 0 and 1, and the
     * two watch views bind at their stream slots, all after every given player's view exists. Two
     * user entries are added, one for the big stream and one for the small stream.
     */
    @KeepMe
    public void initLoopTest(Activity activity, final StarPlayer bigPlayer, int bigStreamIndex, final StarPlayer smallPlayer,
            int smallStreamIndex, final StarPlayer watchPlayer, final int watchStreamIndex, final StarPlayer watchPlayer1,
            final int watchStreamIndex1) {
        int viewCount;
        if (bigPlayer != null) {
            bigPlayer.setKeepWatchId(bigStreamIndex);
            viewCount = 1;
        } else {
            viewCount = 0;
        }
        if (smallPlayer != null) {
            smallPlayer.setKeepWatchId(smallStreamIndex);
            viewCount++;
        }
        if (watchPlayer != null) {
            watchPlayer.setKeepWatchId(watchStreamIndex);
            viewCount++;
        }
        if (watchPlayer1 != null) {
            watchPlayer1.setKeepWatchId(watchStreamIndex1);
            viewCount++;
        }
        StarAudioConfig audioConfig = new StarAudioConfig(audioBitRate);
        final int count = viewCount;
        IStarVideoCallback callback = new IStarVideoCallback() {
            private int remaining = count;

            @Override
            public void onCreated() {
                if (--remaining <= 0) {
                    int loopbackIndex = BusinessIndexUtils.getIndex("loopback");
                    if (bigPlayer != null) {
                        setPreviewVideoView(loopbackIndex, 0, bigPlayer);
                    }
                    if (smallPlayer != null) {
                        setPreviewVideoView(loopbackIndex, 1, smallPlayer);
                    }
                    if (watchPlayer != null) {
                        setVideoView(loopbackIndex, watchStreamIndex, watchPlayer);
                    }
                    if (watchPlayer1 != null) {
                        setVideoView(loopbackIndex, watchStreamIndex1, watchPlayer1);
                    }
                }
            }
        };
        if (bigPlayer != null) {
            bigPlayer.addCallback(callback);
        }
        if (smallPlayer != null) {
            smallPlayer.addCallback(callback);
        }
        if (watchPlayer != null) {
            watchPlayer.addCallback(callback);
        }
        if (watchPlayer1 != null) {
            watchPlayer1.addCallback(callback);
        }
        if (!liveUserInfos.containsKey(BusinessIndexUtils.getIndex("loopback"))) {
            liveUserInfos.put(BusinessIndexUtils.getIndex("loopback"), new ArrayList<>());
        }
        StarLiveUserInfo userInfo = new StarLiveUserInfo();
        userInfo.userId = userId;
        userInfo.index = bigStreamIndex;
        userInfo.player = bigPlayer;
        ((List) liveUserInfos.get(BusinessIndexUtils.getIndex("loopback"))).add(userInfo);
        StarLiveUserInfo smallUserInfo = new StarLiveUserInfo();
        smallUserInfo.userId = userId;
        smallUserInfo.index = smallStreamIndex;
        smallUserInfo.player = smallPlayer;
        ((List) liveUserInfos.get(BusinessIndexUtils.getIndex("loopback"))).add(smallUserInfo);
    }

    /**
     * Fixed stream slot used by startPreview for its player and user entry.
     */
    public int getDefaultWatchId() {
        return -1;
    }

    public void groupPushUnIgnore(String groupId) {
        StarLog.d(logTag, "groupPushUnIgnore:" + groupId);
        socket.unsetGroupPushIgnore(groupId);
    }

    /**
     * Sets and saves the audio engine choice so that it survives the next init. It always returns
     * true.
     */
    public boolean setOpenSLESEnabledAndSave(boolean enabled) {
        openSLESEnable = enabled;
        saveBooleanPref("OpenslEnable", enabled);
        return true;
    }

    public String getUserId() {
        return userId;
    }

    public void saveFile(int off) {
        socket.interface_saveFile(off);
    }

    public void joinChatRoom(String roomId) {
        StarLog.d(logTag, "joinChatRoom");
        socket.requestJoinChatRoom(roomId);
    }

    /**
     * Writes customVideoEnable and saves it under the VideoEnable key. videoEnable itself is not
     * changed until loadSettings reads that key at the next init.
     */
    public void setCustomVideoEnable(boolean enable) {
        int value;
        if (enable) {
            value = 1;
        } else {
            value = 0;
        }
        customVideoEnable = value;
        saveIntPref("VideoEnable", value);
    }

    public void stopPushRtmp() {
        StarLog.d(logTag, "stopPushRtmp");
        socket.interface_stopPushRtmp();
    }

    public void kickOutUser(String kickedUserId) {
        StarLog.d(logTag, "kickOutUser:" + kickedUserId);
        socket.kickOutUser(kickedUserId);
    }

    public void release() {
    }

    public void queryRoomOnlineNumber(String chatRoomId) {
        StarLog.d(logTag, "queryRoomOnlineNumber:" + chatRoomId);
        socket.queryRoomOnlineNumber(chatRoomId);
    }

    public void checkFlag() {
        boolean flag = stateFlag;
    }

    /**
     * Sends code 1003 through the server. The ack handler uses it to answer invitations from
     * anyone other than the current peer during a call.
     */
    public void sendEndCallMessage(String to) {
        sendVoipMessage(to, 1003, null);
    }

    public void switchCamera() {
        StarCameraManager.getInstance().switchCamera();
    }

    /**
     * Sends raw text over the direct link using its char count, and drops it while p2pConnected is
     * false.
     */
    public void sendP2PData(String data) {
        sendMsgDataToFar(data, data.length());
    }

    /**
     * Clears the preview user list kept under the pusher's level, which must exist, then removes
     * and stops the pusher. After that it tears down the preview index and releases it. The index
     * teardown runs even when no preview pusher exists.
     */
    public void stopPreviewPusher() {
        StarVideoPusher pusher = previewPusher;
        if (pusher != null) {
            ((List) liveUserInfos.get(pusher.getLevel())).clear();
            removePusher(previewPusher);
            previewPusher.stop();
            previewPusher = null;
        }
        setDownloadConfig(1, BusinessIndexUtils.getIndex("preview"));
        stopRemoteView(BusinessIndexUtils.getIndex("preview"));
        BusinessIndexUtils.removeIndex("preview");
    }

    public void setUploaderAddress(String receiver) {
        socket.interface_setUploader(receiver);
    }

    public int getRelativeTime() {
        return socket.interface_getRelativeTime();
    }

    public void startPushRtmp(String url) {
        StarLog.d(logTag, "pushRtmp:" + url);
        socket.interface_pushRtmp(url);
    }

    public Boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoginUrl(String url) {
        STAR_LOGIN_URL = url;
    }

    /**
     * Same teardown order as stopPreviewPusher for the loopback index, with a socket loopback stop
     * added. The index teardown runs even when no loopback pusher exists.
     */
    @KeepMe
    public void stopLoopTest() {
        StarVideoPusher pusher = loopbackPusher;
        if (pusher != null) {
            removePusher(pusher);
            loopbackPusher.stop();
            loopbackPusher = null;
            ((List) liveUserInfos.get(BusinessIndexUtils.getIndex("loopback"))).clear();
        }
        socket.stopLoopback(BusinessIndexUtils.getIndex("loopback"));
        setDownloadConfig(1, BusinessIndexUtils.getIndex("loopback"));
        stopRemoteView(BusinessIndexUtils.getIndex("loopback"));
        BusinessIndexUtils.removeIndex("loopback");
    }

    public void setImScheduleUrl(String url) {
        IM_SCHEDULE_URL = url;
    }

    /**
     * Runs the direct-link test with no error callback and with the callback stored by
     * setStarCallback.
     */
    public void startLinkTest() {
        socket.startDirectLinkTest(null, starCallback);
    }

    public void setChatRoomScheduleUrl(String url) {
        CHAT_ROOM_SCHEDULE_URL = url;
    }

    public void stopLinkTest() {
        socket.stopDirectLinkTest();
    }

    public void setVoipScheduleServerUrl(String url) {
        VOIP_SERVER_URL = url;
    }

    /**
     * Sends the full video-and-audio global setting first, so the direct link starts with the
     * current configuration.
     */
    public void initVoipDirectLink() {
        StarLog.d("VOIP P2P", "=====VOIP P2P:initStarVoipDirectLink=====");
        applyGlobalSetting(XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO);
        socket.interface_initStarVoipDirectLink();
    }

    public void setLiveSrcScheduleUrl(String url) {
        LIVE_SRC_SCHEDULE_URL = url;
    }

    public void stopVoipDirectLink() {
        StarLog.d("VOIP P2P", "=====VOIP P2P:stopStarVoipDirectLink=====");
        socket.stopStarVoipDirectLink();
    }

    public void setLiveVdnScheduleUrl(String url) {
        LIVE_VDN_SCHEDULE_URL = url;
    }

    /**
     * Closes the link on a new thread, so the caller, for example stopCall on the handler thread,
     * returns before the link is closed.
     */
    public void closeFarVoip() {
        StarLog.d("VOIP P2P", "=====VOIP P2P:closeFarVoip=====");
        new Thread(new Runnable() {
            @Override
            public void run() {
                socket.closeFarVoip();
            }
        }).start();
    }

    public void setImServerUrl(String url) {
        IM_SERVER_URL = url;
    }

    public void startTransVoipData() {
        StarLog.d("VOIP P2P", "=====VOIP P2P:startTransVoipData=====");
        socket.interface_startTransVoipData();
    }

    public void setChatRoomServerUrl(String url) {
        CHAT_ROOM_SERVER_URL = url;
    }

    /**
     * Receives everything the socket reports for this instance. Each message handler holds two
     * copies of the same logic: one posted to callbackHandler when init gave one, and one run
     * inline otherwise. onEvent does nothing without a handler.
     */
    class StarSocketCallback implements IStarSocketCallback {
        final SelroBexCore core = SelroBexCore.this;
        Timer timer;
        TimerTask timerTask;
        private Map messageCache = new HashMap<>();

        /**
         * Reconnects on a new thread with the stored app key, user id and login token, and only
         * while loggedIn is true.
         */
        final void startReconnectThread() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (loggedIn) {
                        socket.startConnect(appContext, appKey, userId, loginToken);
                    }
                }
            }).start();
        }

        /**
         * Cancels and clears this callback's own timer and task; a slot that is already null is
         * skipped.
         */
        final void cancelTimers() {
            Timer currentTimer = this.timer;
            if (currentTimer != null) {
                currentTimer.cancel();
                this.timer = null;
            }
            TimerTask currentTask = this.timerTask;
            if (currentTask != null) {
                currentTask.cancel();
                this.timerTask = null;
            }
        }

        /**
         * Keeps only the latest content per sender. A new message from the same sender overwrites
         * the old content.
         */
        final void cacheMessage(XHIMMessage msg) {
            messageCache.put(msg.fromId, msg.contentData);
        }

        // a call repeating the last cached content of the same sender is treated as expired
        final Boolean isExpiredCall(XHIMMessage msg) {
            boolean result;
            // Example: if sender B's cached content is "x", a new message from B with content "x"
            // returns true and is ignored by the ack handler, while content "y" returns false.
            if (messageCache.containsKey(msg.fromId) && msg.contentData.equals(messageCache.get(msg.fromId))) {
                StarLog.d(logTag, "checkExpriedCall true");
                result = true;
            } else {
                StarLog.d(logTag, "checkExpriedCall false");
                result = false;
            }
            return result;
        }

        @Override
        public void onSocketStatus(int status) {
            // The status code is only logged, and the call state and listeners are left unchanged.
            StarLog.e(logTag, "onError " + status);
        }

        @Override
        public void onMessageReceived(final XHIMMessage msg) {
            StarLog.d(logTag, "getP2PControlMessage " + msg.toJson());
            // Without a handler, the direct-link control logic runs inline on the calling thread.
            // The posted block below repeats it exactly.
            if (callbackHandler == null) {
                int code = msg.code;
                // Codes 1000 and 1100 both fall through to the incoming-call block. Codes 1001,
                // 1002 and 1003 clear the state, report refusal, remote hangup or busy, and stop
                // the call. Code 1004 reports the peer as connected. Any other code is ignored.
                if (code != 1100) {
                    switch (code) {
                        case 1000:
                            break;
                        case 1001:
                            callActive.set(false);
                            callingFlag.set(false);
                            peerId = "";
                            if (voipP2PListener != null) {
                                voipP2PListener.onCallRefused(msg.fromId);
                            }
                            stopCall(BusinessIndexUtils.getIndex(msg.fromId), false);
                            return;
                        case 1002:
                            callActive.set(false);
                            callingFlag.set(false);
                            peerId = "";
                            if (voipP2PListener != null) {
                                voipP2PListener.onRemoteHangup(msg.fromId);
                            }
                            stopCall(BusinessIndexUtils.getIndex(msg.fromId), false);
                            return;
                        case 1003:
                            callActive.set(false);
                            callingFlag.set(false);
                            peerId = "";
                            if (voipP2PListener != null) {
                                voipP2PListener.onPeerBusy(msg.fromId);
                            }
                            stopCall(BusinessIndexUtils.getIndex(msg.fromId), false);
                            return;
                        case 1004:
                            callActive.set(true);
                            peerId = msg.fromId;
                            if (voipP2PListener != null) {
                                voipP2PListener.onPeerConnected(msg.fromId);
                            }
                            return;
                        default:
                            return;
                    }
                }
                // An incoming direct-link call always marks the call active and records the peer.
                // Data transfer starts only when a P2P listener exists. Code 1000 is reported as
                // onIncomingCall and 1100 as onIncomingAudioCall.
                callActive.set(true);
                peerId = msg.fromId;
                if (voipP2PListener != null) {
                    startTransVoipData();
                    if (msg.code == 1000) {
                        voipP2PListener.onIncomingCall(msg.fromId);
                    } else {
                        voipP2PListener.onIncomingAudioCall(msg.fromId);
                    }
                }
                return;
            }
            // Posted copy of the inline logic above, run on the handler thread.
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    int code = msg.code;
                    if (code != 1100) {
                        switch (code) {
                            case 1000:
                                break;
                            case 1001:
                                callActive.set(false);
                                callingFlag.set(false);
                                peerId = "";
                                if (voipP2PListener != null) {
                                    voipP2PListener.onCallRefused(msg.fromId);
                                }
                                stopCall(BusinessIndexUtils.getIndex(msg.fromId), false);
                                return;
                            case 1002:
                                callActive.set(false);
                                callingFlag.set(false);
                                peerId = "";
                                if (voipP2PListener != null) {
                                    voipP2PListener.onRemoteHangup(msg.fromId);
                                }
                                stopCall(BusinessIndexUtils.getIndex(msg.fromId), false);
                                return;
                            case 1003:
                                callActive.set(false);
                                callingFlag.set(false);
                                peerId = "";
                                if (voipP2PListener != null) {
                                    voipP2PListener.onPeerBusy(msg.fromId);
                                }
                                stopCall(BusinessIndexUtils.getIndex(msg.fromId), false);
                                return;
                            case 1004:
                                callActive.set(true);
                                peerId = msg.fromId;
                                if (voipP2PListener != null) {
                                    voipP2PListener.onPeerConnected(msg.fromId);
                                }
                                return;
                            default:
                                return;
                        }
                    }
                    callActive.set(true);
                    peerId = msg.fromId;
                    if (voipP2PListener != null) {
                        startTransVoipData();
                        if (msg.code == 1000) {
                            voipP2PListener.onIncomingCall(msg.fromId);
                        } else {
                            voipP2PListener.onIncomingAudioCall(msg.fromId);
                        }
                    }
                }
            });
        }

        @Override
        public void onEvent(final String event, final Object data) {
            StarLog.d(logTag, "socketCallback " + event + " data:" + data);
            // The event is posted twice in order: first to the event runnable, then as the result
            // data of starCallback. Without a handler the event is only logged.
            if (callbackHandler != null) {
                callbackHandler.post(new SocketEventRunnable(this, event, data));
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (starCallback != null) {
                            starCallback.onResult(true, "", event);
                        }
                    }
                });
            }
        }

        @Override
        public void onMessageAck(final XHIMMessage msg) {
            StarLog.d(logTag, "getControlMessage " + msg.toJson());
            // Server-relayed control handling on the handler thread. Chat-room role codes go out
            // first, then the VoIP call logic runs.
            if (callbackHandler != null) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each chat-room listener gets codes 2000, 2002, 2004, 2100, 2102, 2104,
                        // 2106 and 2200 through onChatroomUserRole. Other codes skip this loop and
                        // go on to the VoIP checks.
                        if (chatroomListeners != null) {
                            for (int i = 0; i < chatroomListeners.size(); i++) {
                                int code = msg.code;
                                if (code == 2000 || code == 2002 || code == 2004 || code == 2100 || code == 2102 || code == 2104
                                        || code == 2106 || code == 2200) {
                                    chatroomListeners.get(i).onChatroomUserRole(msg.fromId, msg.code);
                                }
                            }
                        }
                        // VoIP codes are handled only when no call is active or when they come
                        // from the current peer. Example: during a call with A, a 1002 from A
                        // stops the VoIP pusher, while a 1002 from B falls to the busy check at
                        // the end.
                        if (!callActive.get() || msg.fromId.equals(peerId)) {
                            int code = msg.code;
                            if (code != 1100) {
                                switch (code) {
                                    case 1000:
                                        break;
                                    case 1001:
                                        callActive.set(false);
                                        callingFlag.set(false);
                                        peerId = "";
                                        if (voipListener != null) {
                                            voipListener.onVoipCallAccepted(msg);
                                        }
                                        // Codes 1001, 1002 and 1003 each stop the current
                                        // voipPusher as the passive side, at the sender's index.
                                        stopVoipPusher(BusinessIndexUtils.getIndex(msg.fromId), false, voipPusher);
                                        return;
                                    case 1002:
                                        callActive.set(false);
                                        callingFlag.set(false);
                                        peerId = "";
                                        if (voipListener != null) {
                                            voipListener.onVoipCallRefused(msg);
                                        }
                                        stopVoipPusher(BusinessIndexUtils.getIndex(msg.fromId), false, voipPusher);
                                        return;
                                    case 1003:
                                        callActive.set(false);
                                        callingFlag.set(false);
                                        peerId = "";
                                        if (voipListener != null) {
                                            voipListener.onVoipConnected(msg);
                                        }
                                        stopVoipPusher(BusinessIndexUtils.getIndex(msg.fromId), false, voipPusher);
                                        return;
                                    case 1004:
                                        callActive.set(true);
                                        peerId = msg.fromId;
                                        if (voipListener != null) {
                                            voipListener.onVoipMessageSent(msg);
                                        }
                                        return;
                                    default:
                                        return;
                                }
                            }
                            // Reached for 1000 and 1100. With a call active, the gate above has
                            // already ensured the sender is the peer, so a repeated invitation
                            // from the peer is only cached.
                            if (callActive.get()) {
                                if (!msg.fromId.equals(peerId)) {
                                    sendEndCallMessage(msg.fromId);
                                    if (voipListener != null) {
                                        voipListener.onVoipTimeout(msg);
                                    }
                                }
                            } else if (!isExpiredCall(msg)) {
                                callActive.set(true);
                                peerId = msg.fromId;
                                // the callee answers through the VoIP server the invitation names
                                socket.setScheduleConfig(msg.contentData);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (voipListener != null) {
                                            if (msg.code == 1000) {
                                                voipListener.onVoipMessage(msg);
                                            } else {
                                                voipListener.onVoipCallRequest(msg);
                                            }
                                        }
                                    }
                                }).start();
                            }
                            // Cached after handling, so an identical resend from the same sender
                            // is treated as expired next time.
                            cacheMessage(msg);
                            return;
                        }
                        // A 1000 or 1100 from anyone other than the peer during a call gets code
                        // 1003 back, and the listener receives a timeout report.
                        if (callActive.get()) {
                            int code = msg.code;
                            if (code == 1000 || code == 1100) {
                                sendEndCallMessage(msg.fromId);
                                if (voipListener != null) {
                                    voipListener.onVoipTimeout(msg);
                                }
                            }
                        }
                    }
                });
            } else {
                // Inline copy of the posted logic above, used when init gave no handler. Here the
                // busy reply path also returns explicitly.
                if (chatroomListeners != null) {
                    for (int i = 0; i < chatroomListeners.size(); i++) {
                        int code = msg.code;
                        if (code == 2000 || code == 2002 || code == 2004 || code == 2100 || code == 2102 || code == 2104
                                || code == 2106 || code == 2200) {
                            chatroomListeners.get(i).onChatroomUserRole(msg.fromId, msg.code);
                        }
                    }
                }
                if (!callActive.get() || msg.fromId.equals(peerId)) {
                    int code = msg.code;
                    if (code != 1100) {
                        switch (code) {
                            case 1000:
                                break;
                            case 1001:
                                callActive.set(false);
                                callingFlag.set(false);
                                peerId = "";
                                if (voipListener != null) {
                                    voipListener.onVoipCallAccepted(msg);
                                }
                                stopVoipPusher(BusinessIndexUtils.getIndex(msg.fromId), false, voipPusher);
                                return;
                            case 1002:
                                callActive.set(false);
                                callingFlag.set(false);
                                peerId = "";
                                if (voipListener != null) {
                                    voipListener.onVoipCallRefused(msg);
                                }
                                stopVoipPusher(BusinessIndexUtils.getIndex(msg.fromId), false, voipPusher);
                                return;
                            case 1003:
                                callActive.set(false);
                                callingFlag.set(false);
                                peerId = "";
                                if (voipListener != null) {
                                    voipListener.onVoipConnected(msg);
                                }
                                stopVoipPusher(BusinessIndexUtils.getIndex(msg.fromId), false, voipPusher);
                                return;
                            case 1004:
                                callActive.set(true);
                                peerId = msg.fromId;
                                if (voipListener != null) {
                                    voipListener.onVoipMessageSent(msg);
                                }
                                return;
                            default:
                                return;
                        }
                    }
                    if (callActive.get()) {
                        if (!msg.fromId.equals(peerId)) {
                            sendEndCallMessage(msg.fromId);
                            if (voipListener != null) {
                                voipListener.onVoipTimeout(msg);
                            }
                        }
                    } else if (!isExpiredCall(msg)) {
                        callActive.set(true);
                        peerId = msg.fromId;
                        socket.setScheduleConfig(msg.contentData);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (voipListener != null) {
                                    if (msg.code == 1000) {
                                        voipListener.onVoipMessage(msg);
                                    } else {
                                        voipListener.onVoipCallRequest(msg);
                                    }
                                }
                            }
                        }).start();
                    }
                    cacheMessage(msg);
                    return;
                }
                if (callActive.get()) {
                    int code = msg.code;
                    if (code == 1000 || code == 1100) {
                        sendEndCallMessage(msg.fromId);
                        if (voipListener != null) {
                            voipListener.onVoipTimeout(msg);
                        }
                        return;
                    }
                }
            }
        }

        @Override
        public void onMessageSent(final XHIMMessage msg) {
            // Passes the message to the C2C listener's onC2CMessageSent, posted to the handler
            // when there is one. It is dropped when no listener is set.
            StarLog.d(logTag, "getC2CMessage " + msg.toJson());
            if (callbackHandler != null) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (c2cListener != null) {
                            c2cListener.onC2CMessageSent(msg);
                        }
                    }
                });
            } else if (c2cListener != null) {
                c2cListener.onC2CMessageSent(msg);
            }
        }

        @Override
        public void onMessageFailed(final XHIMMessage msg) {
            // Passes the message to the C2C listener's onC2CMessage, posted to the handler when
            // there is one. It is dropped when no listener is set.
            StarLog.d(logTag, "getSystemMessage " + msg.toJson());
            if (callbackHandler != null) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (c2cListener != null) {
                            c2cListener.onC2CMessage(msg);
                        }
                    }
                });
            } else if (c2cListener != null) {
                c2cListener.onC2CMessage(msg);
            }
        }

        @Override
        public void onMessageDelivered(final XHIMMessage msg) {
            // Passes the message to the group listener's onGroupMessage, posted to the handler
            // when there is one. It is dropped when no listener is set.
            StarLog.d(logTag, "getGroupMessage " + msg.toJson());
            if (callbackHandler != null) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (groupListener != null) {
                            groupListener.onGroupMessage(msg);
                        }
                    }
                });
            } else if (groupListener != null) {
                groupListener.onGroupMessage(msg);
            }
        }
    }
}
