/*
 * Runs one peer-to-peer voice or video call on top of the shared SelroBexCore singleton. The
 * caller path is call then core.startVoipSession, and the callee path is accept then
 * core.acceptVoipP2PCall. Each path builds a fresh StarVideoPusher fed by the stored recorder and
 * keyed by the session index that BusinessIndexUtils gives for targetID. Result callbacks wait in
 * callbackMap under an operation name until the core listener registered in addListener fires and
 * removes them. targetID, isCaller and mediaTypeEnum are shared call state, reset on hangup,
 * cancel, refuse and most failure events, and setRecorder must come before call or accept.
 */
package com.selrobex.starrtcsdk.api;

import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.apiInterface.IXHVoipP2PManager;
import com.selrobex.starrtcsdk.apiInterface.IXHVoipP2PManagerListener;
import com.selrobex.starrtcsdk.core.BusinessIndexUtils;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.im.listener.IStarVoipP2PListener;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.pusher.IVideoSrcChooser;
import com.selrobex.starrtcsdk.core.pusher.IXHRecorder;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import java.util.HashMap;
import java.util.Map;

@KeepMe
public class XHVoipP2PManager implements IXHVoipP2PManager,IVideoSrcChooser{
    private static String TAG = "IXHVoipP2PManager VOIP P2P";
    /**
     * Created lazily by getInstance and set back to null by clear, so the first getInstance after
     * clear builds a new manager.
     */
    private static XHVoipP2PManager instance;

    /**
     * Peer of the current call, set by call, accept or an incoming-call event and nulled by
     * hangup, cancel and refuse; every core request looks up its session index from this id.
     */
    String targetID;
    IXHVoipP2PManagerListener  voipP2PManagerListener;
    private Context theContext;

    SelroBexCore core;
    /**
     * True only from call until the call ends; onCallStarted and onCallCancelled act only when it
     * is set, so the callee side ignores those events.
     */
    Boolean isCaller = false;
    /**
     * Maps an operation name to its pending IXHResultCallback, one slot per name, so a second
     * request with the same name replaces an unfinished one; cancel and hangup share the "hangup"
     * slot.
     */
    Map callbackMap;
    /**
     * Read only when call or accept starts, and put back to video-and-audio whenever a call ends,
     * so setRtcMediaType must be repeated before each call that needs another type.
     */
    XHConstants.XHRtcMediaTypeEnum mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
    private IXHRecorder recorder;
    private StarVideoPusher pusher;

    public static XHVoipP2PManager getInstance() {
        if (instance == null) {
            instance = new XHVoipP2PManager();
        }
        return instance;
    }

    private XHVoipP2PManager() {
        callbackMap = new HashMap();
        core = SelroBexCore.getInstance();
    }

    public void setContext(Context _context) {
        // Keeping the application context means the stored reference does not hold on to a single
        // activity.
        theContext = _context.getApplicationContext();
    }

    @Override
    public void exit() {
        StarLog.d(TAG,"exit ");
        // Only stops the direct link; targetID, isCaller and pending callbacks are left unchanged.
        core.stopVoipDirectLink();
    }
    @Override
    public void switchCamera() {
        SelroBexCore.getInstance().switchCamera();
    }

    @Override
    public void switchCamera(int type) {
        SelroBexCore.getInstance().switchCamera(type);
    }

    @Override
    public void setRecorder(IXHRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void resetRecorder(IXHRecorder recorder){
        this.recorder = recorder;
        // The pusher exists only after call or accept has run, so this must not be called before
        // one of them.
        this.pusher.resetRecorder(this.recorder);
    }

    @Override
    public void setRtcMediaType(XHConstants.XHRtcMediaTypeEnum _mediaTypeEnum){
        // Takes effect at the next call or accept, where it goes to applyGlobalSetting and the
        // pusher constructor.
        mediaTypeEnum = _mediaTypeEnum;
    }


    @Override
    public void setupView(StarPlayer localView, StarPlayer remoteView, IXHResultCallback callback) {
        if (callback != null) {
            callbackMap.put("setupView", callback);
        }
        // Needs targetID to be set already, because the player pair is bound to that session
        // index; the stored callback is completed by onSetupViewResult.
        core.bindPlayerPair(BusinessIndexUtils.getIndex(targetID), localView, remoteView);
    }

    @Override
    public void cancel(IXHResultCallback callback) {
        if (callback != null) {
            callbackMap.put("hangup", callback);
        }
        mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
        isCaller = false;
        // The index is looked up before removeIndex below drops it, so this message still reaches
        // the right session.
        core.sendVoipP2PCode1002(BusinessIndexUtils.getIndex(targetID),targetID);
        BusinessIndexUtils.removeIndex(targetID);
        targetID = null;
    }

    @Override
    public void call(Context context, String _targetID, IXHResultCallback callback) {
        // Without a recorder the call is abandoned before any state changes, and the callback is
        // never invoked.
        if(recorder==null){
            StarLog.e(TAG, "call error:recorder is null");
            return;
        }
        isCaller = true;
        targetID = _targetID;
        if (callback != null) {
            callbackMap.put("call", callback);
        }
        core.applyGlobalSetting(mediaTypeEnum);
        // Built after applyGlobalSetting, with the same media type and session index that
        // startVoipSession receives next.
        pusher = new StarVideoPusher(context.getApplicationContext(), new StarAudioConfig(SelroBexCore.audioBitRate), SelroBexCore.cropTypeEnum, "PUSHER_TYPE_VOIP_P2P",mediaTypeEnum, BusinessIndexUtils.getIndex(targetID));
        pusher.setRecorder(recorder);
        core.startVoipSession(BusinessIndexUtils.getIndex(targetID), targetID,pusher);
    }

    @Override
    public void accept(Context context, String _targetID, IXHResultCallback callback) {
        if(recorder==null){
            StarLog.e(TAG, "accept error:recorder is null");
            return;
        }
        isCaller = false;
        targetID = _targetID;
        if (callback != null) {
            callbackMap.put("accept", callback);
        }
        core.applyGlobalSetting(mediaTypeEnum);
        pusher = new StarVideoPusher(context.getApplicationContext(), new StarAudioConfig(SelroBexCore.audioBitRate), SelroBexCore.cropTypeEnum, "PUSHER_TYPE_VOIP_P2P",mediaTypeEnum, BusinessIndexUtils.getIndex(targetID));
        pusher.setRecorder(recorder);
        core.acceptVoipP2PCall(BusinessIndexUtils.getIndex(targetID), targetID,pusher);
    }

    @Override
    public void setAudioEnable(Boolean enable) {
        StarLog.d(TAG,"setDynamicAudioEnable "+enable);
        // The Boolean becomes 1 or 0, the form the core takes.
        core.setRuntimeAudioEnable(enable? 1:0);
    }

    @Override
    public void setVideoEnable(Boolean enable) {
        StarLog.d(TAG,"setDynamicVideoEnable "+enable);
        core.setRuntimeVideoEnable(enable? 1:0);
    }

    @Override
    public void hangup(IXHResultCallback callback) {
        if (callback != null) {
            callbackMap.put("hangup", callback);
        }
        mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
        isCaller = false;
        core.sendVoipP2PCode1002(BusinessIndexUtils.getIndex(targetID),targetID);
        BusinessIndexUtils.removeIndex(targetID);
        targetID = null;
    }

    @Override
    public void addListener(IXHVoipP2PManagerListener listener) {
        voipP2PManagerListener = listener;
        // The callbacks read voipP2PManagerListener when each event arrives, so events go to the
        // listener set most recently.
        core.addVoipP2PListener(new IStarVoipP2PListener() {
            @Override
            public void onIncomingCall(String _targetID) {
                // Recording the caller's id lets refuse, which takes no id, address this peer.
                targetID = _targetID;
                voipP2PManagerListener.onCalling(targetID);
            }

            @Override
            public void onIncomingAudioCall(String _targetID) {
                targetID = _targetID;
                voipP2PManagerListener.onAudioCalling(targetID);
            }

            @Override
            public void onCallAccepted() {
                // onCallStarted may also complete "call"; whichever event runs first removes the
                // entry, so success fires at most once.
                if (callbackMap.containsKey("call")) {
                    ((IXHResultCallback) callbackMap.get("call")).success(null);
                    callbackMap.remove("call");
                }
            }

            @Override
            public void onCallError(String msg) {
                mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
                isCaller = false;
                // Stops the session but leaves any pending "call" callback in place; the error
                // goes only to the listener.
                core.stopCall(BusinessIndexUtils.getIndex(targetID),false);
                voipP2PManagerListener.onError(msg);
            }

            @Override
            public void onCallCancelled() {
                if (isCaller) {
                    mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
                    isCaller = false;
                    core.stopCall(BusinessIndexUtils.getIndex(targetID),false);
                    if (callbackMap.containsKey("call")) {
                        ((IXHResultCallback) callbackMap.get("call")).failed(targetID);
                        callbackMap.remove("call");
                    }
                }
            }

            @Override
            public void onPeerConnected(String targetId) {
                voipP2PManagerListener.onConnected(targetId);
            }

            @Override
            public void onRemoteHangup(String targetId) {
                mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
                isCaller = false;
                voipP2PManagerListener.onHangup(targetId);
            }

            @Override
            public void onPeerBusy(String targetId) {
                mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
                isCaller = false;
                voipP2PManagerListener.onBusy(targetId);
            }

            @Override
            public void onCallRefused(String targetId) {
                mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
                isCaller = false;
                voipP2PManagerListener.onRefused(targetId);
            }

            @Override
            public void onCallStarted() {
                if (isCaller) {
                    // Once the session is up, the caller sends code 1000 to the peer before
                    // reporting success.
                    core.sendVoipP2PCode1000(BusinessIndexUtils.getIndex(targetID),targetID);
                    if (callbackMap.containsKey("call")) {
                        ((IXHResultCallback) callbackMap.get("call")).success(null);
                        callbackMap.remove("call");
                    }
                }
            }

            @Override
            public void onCallFailed(String msg) {
                mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
                isCaller = false;
                core.stopCall(BusinessIndexUtils.getIndex(targetID),false);
                if (callbackMap.containsKey("call")) {
                    ((IXHResultCallback) callbackMap.get("call")).failed(msg);
                    callbackMap.remove("call");
                }
            }

            @Override
            public void onAcceptSuccess() {
                if (callbackMap.containsKey("accept")) {
                    ((IXHResultCallback) callbackMap.get("accept")).success(null);
                    callbackMap.remove("accept");
                }
            }

            @Override
            public void onAcceptFailed(String msg) {
                mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
                isCaller = false;
                core.stopCall(BusinessIndexUtils.getIndex(targetID),false);
                if (callbackMap.containsKey("accept")) {
                    ((IXHResultCallback) callbackMap.get("accept")).failed(msg);
                    callbackMap.remove("accept");
                }
            }

            @Override
            public void onHangupComplete(String targetId) {
                mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
                isCaller = false;
                if (callbackMap.containsKey("hangup")) {
                    ((IXHResultCallback) callbackMap.get("hangup")).success(null);
                    callbackMap.remove("hangup");
                }
                // After hangup completes, every other pending entry is dropped too, so an
                // unfinished "accept" or "setupView" callback never fires.
                callbackMap.clear();
            }

            @Override
            public void onRealtimeData(byte[] data) {
                voipP2PManagerListener.onReceiveRealtimeData(data);
            }

            @Override
            public void onSetupViewResult(Boolean allOK) {
                if(allOK) {
                    if (callbackMap.containsKey("setupView")) {
                        ((IXHResultCallback) callbackMap.get("setupView")).success(null);
                    }
                }else{
                    // A failed view setup ends the session; the "setupView" callback is then told
                    // it failed.
                    core.stopCall(BusinessIndexUtils.getIndex(targetID),false);
                    if (callbackMap.containsKey("setupView")) {
                        ((IXHResultCallback) callbackMap.get("setupView")).failed(null);
                    }
                }
                // Runs on both branches, so each result is delivered at most once.
                callbackMap.remove("setupView");
            }

        });
    }

    @Override
    public void refuse(IXHResultCallback callback) {
        // The control message uses the index before removeIndex drops it below, and the callback
        // gets success right away without waiting for a core event.
        core.sendVoipP2PControl(BusinessIndexUtils.getIndex(targetID),targetID);
        mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
        isCaller = false;
        if(callback!=null){
            callback.success(null);
        }
        isCaller = false;
        BusinessIndexUtils.removeIndex(targetID);
        targetID = null;
    }

    public void sendMsgToFar(String msg) {
        // Goes over the core's P2P data channel; data from the peer arrives through
        // onRealtimeData.
        core.sendP2PData(msg);
    }

    @Override
    public void clear(){
        // Nulls the singleton, core and callbackMap, so this object must not be used again; get a
        // new one from getInstance.
        instance = null;
        if(voipP2PManagerListener!=null){
            voipP2PManagerListener = null;
        }
        core = null;
        callbackMap.clear();
        callbackMap = null;
        if(recorder!=null){
            recorder = null;
        }
        if(pusher!=null){
            pusher = null;
        }
    }
}
