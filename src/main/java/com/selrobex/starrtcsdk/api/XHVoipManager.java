/*
 * A single shared manager runs one one-to-one call session at a time. call, audioCall and accept
 * each build a StarVideoPusher for targetID and start pushing through the core; cancel, hangup and
 * refuse stop it and release the target's index. Result callbacks wait in callbackMap under
 * "call", "accept", "setupView" or "hangup" until a core event from the listener set up in
 * addListener completes them. setRecorder must come before any start method. addListener must come
 * before core events arrive, because the handlers call voipManagerListener without a null check.
 */
package com.selrobex.starrtcsdk.api;

import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.apiInterface.IXHVoipManager;
import com.selrobex.starrtcsdk.apiInterface.IXHVoipManagerListener;
import com.selrobex.starrtcsdk.core.BusinessIndexUtils;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.im.listener.IStarVoipListener;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.pusher.IVideoSrcChooser;
import com.selrobex.starrtcsdk.core.pusher.IXHRecorder;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import java.util.HashMap;
import java.util.Map;

@KeepMe
public class XHVoipManager implements IXHVoipManager, IVideoSrcChooser {
    private static String TAG = "IXHVoipManager";
    /**
     * The peer for the current session. It is set by the start methods and by incoming
     * onVoipMessage and onVoipCallRequest, and set to null by cancel, hangup and refuse. It is the
     * key for every BusinessIndexUtils lookup.
     */
    String targetID;
    private Context theContext;
    /**
     * Created lazily by getInstance. clear() sets it to null, so the next getInstance builds a new
     * manager.
     */
    private static XHVoipManager instance;
    /**
     * Replaced by each call, accept or audioCall. resetRecorder and onVoipCancel dereference it,
     * so one of those start methods must run first.
     */
    StarVideoPusher pusher;
    IXHVoipManagerListener voipManagerListener;
    /**
     * Holds at most one pending callback per operation key. A second put under the same key
     * replaces the earlier callback, which is then never invoked.
     */
    Map callbackMap;
    SelroBexCore core;

    /**
     * Required by the three start methods. If it is null they log and return without touching the
     * callback.
     */
    private IXHRecorder recorder;
    /**
     * Shared media type. It is reset to video and audio by the stop methods and by most
     * end-of-call events, so an audio-only setting lasts for one session.
     */
    XHConstants.XHRtcMediaTypeEnum mediaTypeEnum;

    public static XHVoipManager getInstance() {
        if (instance == null) {
            instance = new XHVoipManager();
        }
        return instance;
    }

    private XHVoipManager() {
        mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
        core = SelroBexCore.getInstance();
        callbackMap = new HashMap();
    }

    public void setContext(Context context) {
        // Only the application context is kept, so the manager does not hold onto a shorter-lived
        // context.
        theContext = context.getApplicationContext();
    }

    @Override
    public void addListener(IXHVoipManagerListener listener) {
        voipManagerListener = listener;
        // The handlers read voipManagerListener and callbackMap when each event fires, not when
        // they are registered.
        core.addVoipListener(new IStarVoipListener() {
            @Override
            public void onVoipStatus(int status) {
                voipManagerListener.onTransStateChanged(status);
            }

            @Override
            public void onVoipMessage(XHIMMessage message) {
                targetID = message.fromId;
                voipManagerListener.onCalling(message.fromId);
            }

            @Override
            public void onVoipAvailable(Boolean isCalling) {
                // When isCalling is true the pending setupView callback succeeds. When it is false
                // the pusher is stopped and the callback fails. The early returns only skip a
                // remove for a key that is absent anyway.
                if (isCalling) {
                    if (callbackMap.containsKey("setupView")) {
                        ((IXHResultCallback) callbackMap.get("setupView")).success(null);
                    } else {
                        return;
                    }
                } else {
                    core.stopVoipPusher(BusinessIndexUtils.getIndex(targetID), false, pusher);
                    if (callbackMap.containsKey("setupView")) {
                        ((IXHResultCallback) callbackMap.get("setupView")).failed(null);
                    } else {
                        return;
                    }
                }
                // The entry is removed after either outcome so the same setupView callback fires
                // only once.
                callbackMap.remove("setupView");
            }

            @Override
            public void onVoipCallerChanged(String callerIP) {
                // A pending call completes successfully with callerIP as its result.
                if (callbackMap.containsKey("call")) {
                    ((IXHResultCallback) callbackMap.get("call")).success(callerIP);
                    callbackMap.remove("call");
                }
            }

            @Override
            public void onVoipData(byte[] data) {
                voipManagerListener.onReceiveRealtimeData(data);
            }

            @Override
            public void onVoipCallRequest(XHIMMessage message) {
                targetID = message.fromId;
                voipManagerListener.onAudioCalling(message.fromId);
            }

            @Override
            public void onVoipCallee(String callBackDes) {
                // The media type is reset and the pusher stopped before the pending call fails
                // with callBackDes.
                mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
                core.stopVoipPusher(BusinessIndexUtils.getIndex(targetID), false, pusher);
                if (callbackMap.containsKey("call")) {
                    ((IXHResultCallback) callbackMap.get("call")).failed(callBackDes);
                    callbackMap.remove("call");
                }
            }

            @Override
            public void onVoipCallAccepted(XHIMMessage message) {
                mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
                voipManagerListener.onRefused(message.fromId);
            }

            @Override
            public void onVoipHangup(String callBackDes) {
                // A pending accept succeeds here with callBackDes.
                if (callbackMap.containsKey("accept")) {
                    ((IXHResultCallback) callbackMap.get("accept")).success(callBackDes);
                    callbackMap.remove("accept");
                }
            }

            @Override
            public void onVoipCallRefused(XHIMMessage message) {
                mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
                voipManagerListener.onHangup(message.fromId);
            }

            @Override
            public void onVoipBusy(String callBackDes) {
                mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
                // The pusher is stopped before the pending accept fails, so the failure is
                // reported after the stream has ended.
                core.stopVoipPusher(BusinessIndexUtils.getIndex(targetID), false, pusher);
                if (callbackMap.containsKey("accept")) {
                    ((IXHResultCallback) callbackMap.get("accept")).failed(callBackDes);
                    callbackMap.remove("accept");
                }
            }

            @Override
            public void onVoipConnected(XHIMMessage message) {
                mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
                voipManagerListener.onBusy(message.fromId);
            }

            @Override
            public void onVoipCancel(String callBackDes) {
                mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
                // The stop uses the pusher's own level instead of the target's index. If no pusher
                // has been built yet, this throws NullPointerException.
                core.stopVoipPusher(pusher.getLevel(), false, pusher);
                voipManagerListener.onError(callBackDes);
            }

            @Override
            public void onVoipTimeout(XHIMMessage message) {
                voipManagerListener.onMiss(message.fromId);
            }

            @Override
            public void onVoipError(String errorMsg) {
                mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
                // The hangup callback succeeds first. The whole map is then cleared, so any call,
                // accept or setupView callback still pending is dropped without being invoked.
                if (callbackMap.containsKey("hangup")) {
                    ((IXHResultCallback) callbackMap.get("hangup")).success(null);
                    callbackMap.remove("hangup");
                }
                callbackMap.clear();
            }

            @Override
            public void onVoipMessageSent(XHIMMessage message) {
                voipManagerListener.onConnected(message.fromId);
            }
        });
    }

    @Override
    public void resetRecorder(IXHRecorder recorder) {
        this.recorder = recorder;
        // Stores the recorder and also swaps it into the live pusher, so pusher must already
        // exist.
        pusher.resetRecorder(recorder);
    }

    @Override
    public void setRecorder(IXHRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void setRtcMediaType(XHConstants.XHRtcMediaTypeEnum mediaTypeEnum) {
        this.mediaTypeEnum = mediaTypeEnum;
    }

    @Override
    public XHConstants.XHRtcMediaTypeEnum getRtcMediaType() {
        return mediaTypeEnum;
    }

    @Override
    public void setVideoEnable(Boolean enable) {
        StarLog.d(TAG, "setDynamicVideoEnable " + enable);
        // The Boolean is unboxed to 1 for true or 0 for false; a null argument throws
        // NullPointerException.
        core.setRuntimeVideoEnable(enable ? 1 : 0);
    }

    @Override
    public void setAudioEnable(Boolean enable) {
        StarLog.d(TAG, "setDynamicAudioEnable " + enable);
        core.setRuntimeAudioEnable(enable ? 1 : 0);
    }

    @Override
    public void switchCamera() {
        SelroBexCore.getInstance().switchCamera();
    }

    @Override
    public void switchCamera(int cameraId) {
        SelroBexCore.getInstance().switchCamera(cameraId);
    }

    @Override
    public void accept(final Context context, String targetID, IXHResultCallback resultCallback) {
        // Without a recorder nothing starts and resultCallback is never called.
        if (recorder == null) {
            StarLog.e(TAG, "accept error:recorder is null");
            return;
        }
        this.targetID = targetID;
        if (resultCallback != null) {
            // The callback is stored before the push starts so that a core event arriving during
            // startup can find it.
            callbackMap.put("accept", resultCallback);
        }
        // The global setting is applied with the same media type that is then passed to the
        // pusher, so the two agree.
        core.applyGlobalSetting(mediaTypeEnum);
        // The business index for targetID is used both to build the pusher and to start the push,
        // which ties the stream to that peer.
        pusher = new StarVideoPusher(context.getApplicationContext(),
                new StarAudioConfig(SelroBexCore.audioBitRate), SelroBexCore.cropTypeEnum,
                "PUSHER_TYPE_VOIP", mediaTypeEnum, BusinessIndexUtils.getIndex(this.targetID));
        pusher.setRecorder(recorder);
        // accept starts through startVoipPushAlt, while call uses startVoipPush and audioCall uses
        // startVoipPushMode.
        core.startVoipPushAlt(BusinessIndexUtils.getIndex(this.targetID), this.targetID, pusher);
    }

    @Override
    public void call(Context context, String targetID, IXHResultCallback resultCallback) {
        if (recorder == null) {
            StarLog.e(TAG, "call error: recorder is null");
            return;
        }
        this.targetID = targetID;
        if (resultCallback != null) {
            callbackMap.put("call", resultCallback);
        }
        core.applyGlobalSetting(mediaTypeEnum);
        pusher = new StarVideoPusher(context.getApplicationContext(),
                new StarAudioConfig(SelroBexCore.audioBitRate), SelroBexCore.cropTypeEnum,
                "PUSHER_TYPE_VOIP", mediaTypeEnum, BusinessIndexUtils.getIndex(this.targetID));
        pusher.setRecorder(recorder);
        core.startVoipPush(BusinessIndexUtils.getIndex(this.targetID), this.targetID, pusher);
    }

    @Override
    public void audioCall(Context mContext, String targetID, IXHResultCallback resultCallback) {
        if (recorder == null) {
            StarLog.e(TAG, "audioCall error: recorder is null");
            return;
        }
        // Audio-only is forced here and stays in effect until a stop method or an end-of-call
        // event resets it.
        this.mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_AUDIO_ONLY;
        this.targetID = targetID;
        if (resultCallback != null) {
            callbackMap.put("call", resultCallback);
        }
        core.applyGlobalSetting(mediaTypeEnum);
        pusher = new StarVideoPusher(mContext.getApplicationContext(),
                new StarAudioConfig(SelroBexCore.audioBitRate), SelroBexCore.cropTypeEnum,
                "PUSHER_TYPE_VOIP", mediaTypeEnum, BusinessIndexUtils.getIndex(this.targetID));
        pusher.setRecorder(recorder);
        core.startVoipPushMode(BusinessIndexUtils.getIndex(this.targetID), this.targetID, pusher);
    }

    @Override
    public void cancel(IXHResultCallback resultCallback) {
        if (resultCallback != null) {
            // This callback is not completed here. The listener's onVoipError handler completes it
            // later.
            callbackMap.put("hangup", resultCallback);
        }
        mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
        // The index is read before removeIndex is called for targetID, and targetID is set to null
        // only after both steps.
        core.stopVoipPush(BusinessIndexUtils.getIndex(targetID), targetID, pusher);
        BusinessIndexUtils.removeIndex(targetID);
        targetID = null;
    }

    @Override
    public void hangup(IXHResultCallback resultCallback) {
        if (resultCallback != null) {
            callbackMap.put("hangup", resultCallback);
        }
        mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
        // Performs the same steps as cancel, including the same stop call and index release.
        core.stopVoipPush(BusinessIndexUtils.getIndex(targetID), targetID, pusher);
        BusinessIndexUtils.removeIndex(targetID);
        targetID = null;
    }

    @Override
    public void clear() {
        // After clear, this object's core and callbackMap are null, so any later call on it throws
        // NullPointerException. Callers must fetch a new instance through getInstance.
        instance = null;
        if (voipManagerListener != null) {
            voipManagerListener = null;
        }
        core = null;
        callbackMap.clear();
        callbackMap = null;
        if (recorder != null) {
            recorder = null;
        }
        if (pusher != null) {
            pusher = null;
        }
    }

    @Override
    public void setupView(StarPlayer hisPlayerView, StarPlayer myPlayerView, IXHResultCallback resultCallback) {
        if (resultCallback != null) {
            callbackMap.put("setupView", resultCallback);
        }
        // Binds both views to the target's index. The outcome arrives later through
        // onVoipAvailable.
        core.bindPlayerPair(BusinessIndexUtils.getIndex(targetID), hisPlayerView, myPlayerView);
    }

    @Override
    public void refuse(IXHResultCallback resultCallback) {
        // Unlike cancel and hangup, refuse completes its callback immediately instead of waiting
        // for a core event.
        core.stopVoipWithPusher(BusinessIndexUtils.getIndex(targetID), targetID, pusher);
        mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
        if (resultCallback != null) {
            resultCallback.success(null);
        }
        // The index is released only after stopVoipWithPusher has used it.
        BusinessIndexUtils.removeIndex(targetID);
        targetID = null;
    }
}
