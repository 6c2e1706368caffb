/*
 * Singleton manager for joining and running a meeting, which is a live channel plus an optional
 * chatroom. Each public call stores its result callback in callbackMap under an operation key such
 * as joinMeeting, leaveMeeting or pushRtmp, then starts the operation on the shared core. The live
 * listener that addListener registers later looks up that key, completes the callback and removes
 * it. joinMeeting needs setRecorder and setContext first, and addListener must run before events
 * arrive, since the handlers call meetingManagerListener directly. meetingUserInfos maps user IDs
 * to stream indexes for big/small video switching, and a repeating timer task runs while the
 * channel is connected.
 */
package com.selrobex.starrtcsdk.api;

import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants.XHChatroomType;
import com.selrobex.starrtcsdk.api.XHConstants.XHRtcMediaTypeEnum;
import com.selrobex.starrtcsdk.apiInterface.IXHMeetingManager;
import com.selrobex.starrtcsdk.apiInterface.IXHMeetingManagerListener;
import com.selrobex.starrtcsdk.apiInterface.IXHRealtimeDataSender;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.BusinessIndexUtils;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.im.listener.IStarLiveListener;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.live.StarLiveUserInfo;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.pusher.IVideoSrcChooser;
import com.selrobex.starrtcsdk.core.pusher.IXHRecorder;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

@KeepMe
public class XHMeetingManager implements IXHMeetingManager, IXHRealtimeDataSender, IVideoSrcChooser {

    /**
     * Package-visible so ChatroomJoinFailedCallback logs under the same tag.
     */
    static String TAG = "XHMeetingManager";

    /**
     * Created lazily by getInstance and reset to null by clear, so the next getInstance call
     * builds a fresh manager.
     */
    private static XHMeetingManager instance = null;

    private Context theContext;
    private IXHRecorder recorder;
    private StarVideoPusher pusher;
    XHMeetingItem createInfo;
    /**
     * Either a 16-char channel ID alone, or the channel ID followed by a 16-char chatroom ID (32
     * chars). BusinessIndexUtils turns it into the index passed to most core calls.
     */
    String theMeetingID;
    /**
     * Null when the meeting has no chatroom; onLiveCode tests this to decide whether a leave has
     * finished.
     */
    String theChatroomID;
    /**
     * Set from the create result or from the joined ID, and set back to null when a requested stop
     * completes.
     */
    String theChannelID;
    /**
     * True when the joined ID had only a channel part. It decides whether init completion connects
     * the channel directly or joins the chatroom first, and whether leaveMeeting also quits a
     * chatroom.
     */
    AtomicBoolean withoutChatroom = new AtomicBoolean(false);
    /**
     * Holds the reason from onLiveUserLeft; reset to this placeholder after each onLiveCode event.
     */
    String lastError = "unknow error";
    private XHRtcMediaTypeEnum mediaTypeEnum = XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;

    SelroBexCore core;
    IXHMeetingManagerListener meetingManagerListener;
    /**
     * Raw map from operation key to a pending IXHResultCallback. Some keys append a user ID or
     * message counter. Entries are removed when their event arrives, so a second call with the
     * same key before then replaces the earlier callback.
     */
    Map callbackMap;
    /**
     * One entry per known participant with its stream index. The own entry is added on join,
     * others on onLiveInfo; entries are removed on onLiveUpdate and all are cleared on onLiveCode.
     */
    ArrayList<StarLiveUserInfo> meetingUserInfos;
    /**
     * Non-null only from startConnectChannel until the next leave or unexpected stop.
     */
    Timer onLineTimer;
    TimerTask onLineTimerTask;

    private XHMeetingManager() {
        core = SelroBexCore.getInstance();
        callbackMap = new HashMap();
        meetingUserInfos = new ArrayList();
    }

    /**
     * Returns the one shared manager, creating it on first use.
     */
    public static XHMeetingManager getInstance() {
        if (instance == null) {
            instance = new XHMeetingManager();
        }
        return instance;
    }

    /**
     * Joins the live group at the meeting's index and channel, then restarts the timer. Any
     * existing timer is cancelled first, so only one task runs. The first run comes after 1000 ms
     * and then repeats every 5000 ms.
     */
    final void startConnectChannel() {
        core.joinLiveGroup(BusinessIndexUtils.getIndex(theMeetingID), theChannelID);
        if (onLineTimer != null) {
            onLineTimer.cancel();
            onLineTimerTask.cancel();
            onLineTimer = null;
            onLineTimerTask = null;
        }
        onLineTimer = new Timer();
        onLineTimerTask = new OnlineNumberQueryTask(this);
        onLineTimer.schedule(onLineTimerTask, 1000, 5000);
    }

    @Override
    public void addListener(IXHMeetingManagerListener listener) {
        // Only one listener is kept; a later call replaces it.
        meetingManagerListener = listener;
        core.removeLiveAndChatroomListener();
        core.addLiveListener(new IStarLiveListener() {

            @Override
            public void onLiveUserJoined(String userId) {
                StarLog.d(TAG, "onJoinOK " + userId);
                // Completes a pending join with the user ID and drops it. It then records this
                // user's stream at the core's default watch index, so changeToBig and
                // changeToSmall can find it.
                if (callbackMap.containsKey("joinMeeting")) {
                    ((IXHResultCallback) callbackMap.get("joinMeeting"))
                            .success(userId);
                    callbackMap.remove("joinMeeting");
                }
                StarLiveUserInfo info = new StarLiveUserInfo();
                info.index = core.getDefaultWatchId();
                info.userId = core.getUserId();
                meetingUserInfos.add(info);
                meetingManagerListener.onJoined(theMeetingID, core.getUserId());
            }

            @Override
            public void onLiveUserLeft(String reason) {
                StarLog.d(TAG, "onJoinFailed " + reason);
                // Keeps the reason, then stops everything; the pending join is failed only after
                // the stop succeeds.
                lastError = reason;
                leaveMeeting(theMeetingID, new IXHResultCallback() {
                    @Override
                    public void success(Object data) {
                        if (callbackMap.containsKey("joinMeeting")) {
                            ((IXHResultCallback) callbackMap.get("joinMeeting")).failed(reason);
                            callbackMap.remove("joinMeeting");
                        }
                    }

                    @Override
                    public void failed(String errMsg) {
                        StarLog.e(TAG, "onJoinFailed " + reason + " and stop failed " + errMsg);
                    }
                });
            }

            @Override
            public void onLiveData(byte[] data, String userId) {
                StarLog.d(TAG, "onRevRealtimeData " + data + userId);
                meetingManagerListener.onReceiveRealtimeData(data, userId);
            }

            @Override
            public void onLiveInfo(JSONObject obj) {
                StarLog.d(TAG, "onAddUploader " + obj.toString());
                try {
                    // Expects the keys userId and upId. A missing key throws JSONException, which
                    // is printed, and no user is added or announced.
                    String userId = obj.getString("userId");
                    int upId = obj.getInt("upId");
                    StarLiveUserInfo info = new StarLiveUserInfo();
                    info.index = upId;
                    info.userId = userId;
                    meetingUserInfos.add(info);
                    meetingManagerListener.onJoined(theMeetingID, userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLiveUpdate(JSONObject obj) {
                StarLog.d(TAG, "onRemoveUploader " + obj.toString());
                try {
                    String userId = obj.getString("userId");
                    int upId = obj.getInt("upId");
                    // Has the core drop the uploader at this meeting's index before the local
                    // entries are removed.
                    SelroBexCore.getInstance().liveRemoveUploader(BusinessIndexUtils.getIndex(theMeetingID), userId, upId);
                    for (int i = 0; i < meetingUserInfos.size(); i++) {
                        if (meetingUserInfos.get(i).userId.equals(userId)) {
                            meetingUserInfos.remove(i);
                        }
                    }
                    meetingManagerListener.onLeft(theMeetingID, userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLiveStopped() {
                StarLog.d(TAG, "onNetworkBad ");
            }

            @Override
            public void onLiveStarted() {
                StarLog.d(TAG, "onChannelClosed ");
                // Leaves, and reports a fixed error message to the listener only once the stop
                // succeeds.
                leaveMeeting(theMeetingID, new IXHResultCallback() {

                    @Override
                    public void success(Object data) {
                        meetingManagerListener.onMeetingError(theMeetingID,"会议关闭");
                    }

                    @Override
                    public void failed(String errMsg) {
                        StarLog.e(TAG, "onChannelClosed and stop failed " + errMsg);
                    }
                });
            }

            @Override
            public void onLiveCode(int errorType) {
                StarLog.d(TAG, "onStopOK ");
                // A leaveMeeting entry means this stop was requested by leaveMeeting. The channel
                // ID is cleared, but the leave callback completes only when no chatroom ID
                // remains; otherwise the entry stays pending. clear() then drops every other
                // pending callback as well.
                if (callbackMap.containsKey("leaveMeeting")) {
                    theChannelID = null;
                    if (theChatroomID == null) {
                        ((IXHResultCallback) callbackMap.get("leaveMeeting")).success(null);
                        callbackMap.remove("leaveMeeting");
                        callbackMap.clear();
                    }
                } else {
                    // With no pending leave the stop was not requested. The timer is stopped and
                    // an error is reported: errorType 0 gives ERROR_VDN_DISCONNECTED, any other
                    // value gives ERROR_SRC_DISCONNECTED.
                    if (onLineTimer != null) {
                        onLineTimer.cancel();
                        onLineTimerTask.cancel();
                        onLineTimer = null;
                        onLineTimerTask = null;
                    }
                    if (errorType == 0) {
                        meetingManagerListener.onMeetingError(theMeetingID, "ERROR_VDN_DISCONNECTED");
                    } else {
                        meetingManagerListener.onMeetingError(theMeetingID, "ERROR_SRC_DISCONNECTED");
                    }
                }
                // Runs after either branch, so every stop resets the error text and the
                // participant list.
                lastError = "unknow error";
                meetingUserInfos.clear();
            }

            @Override
            public void onLiveStatus(int status) {
                StarLog.d(TAG, "onChannelClosed ");
                meetingManagerListener.onMembersUpdated(status);
            }

            @Override
            public void onLiveReady() {
                StarLog.d(TAG, "onActorLeave ");
            }

            @Override
            public void onLiveResult(boolean complete, String reason) {
                StarLog.d(TAG, "createChannelComplete " + complete + reason);
                // On success, reason carries the new channel ID. The meeting ID is channel ID plus
                // chatroom ID, for example 16 + 16 chars giving the 32-char form that joinMeeting
                // splits back. theChatroomID is read as already set at this point.
                if (complete) {
                    theChannelID = reason;
                    // The channel ID is kept even when no createMeeting callback is waiting.
                    if (!callbackMap.containsKey("createMeeting")) {
                        return;
                    }
                    IXHResultCallback callback = (IXHResultCallback) callbackMap.get("createMeeting");
                    theMeetingID = theChannelID+theChatroomID;
                    callback.success(theMeetingID);
                } else {
                    if (!callbackMap.containsKey("createMeeting")) {
                        return;
                    }
                    ((IXHResultCallback) callbackMap.get("createMeeting")).failed(reason);
                }
                callbackMap.remove("createMeeting");
            }

            @Override
            public void onLiveControlResult(boolean complete, String reason) {
                StarLog.d(TAG, "initComplete "+complete+reason);
                // After init succeeds, a meeting without a chatroom connects the channel at once.
                // Otherwise only the chatroom is joined here, and the channel is not connected in
                // this handler.
                if (complete) {
                    if (withoutChatroom.get()) {
                        startConnectChannel();
                    } else {
                        core.joinChatRoom(theChatroomID);
                    }
                } else {
                    // Init failure: stop first, then fail the pending join with the init reason.
                    leaveMeeting(theMeetingID, new IXHResultCallback() {
                        @Override
                        public void success(Object data) {
                            if (callbackMap.containsKey("joinMeeting")) {
                                ((IXHResultCallback) callbackMap.get("joinMeeting")).failed(reason);
                                callbackMap.remove("joinMeeting");
                            }
                        }

                        @Override
                        public void failed(String errMsg) {
                            StarLog.e(TAG, "initComplete "+complete+reason+" and stop failed " + errMsg);
                        }
                    });
                }
            }

            @Override
            public void onLiveLinkApplied(String reason) {
                StarLog.e(TAG, "onError " + reason);
                leaveMeeting(theMeetingID, new IXHResultCallback() {

                    @Override
                    public void success(Object data) {
                        meetingManagerListener.onMeetingError(theMeetingID, reason);
                    }

                    @Override
                    public void failed(String errMsg) {
                        StarLog.e(TAG, "onError " + reason + " and stop failed " + errMsg);
                    }
                });
            }

            @Override
            public void onLiveLinkInvited(String rtmpUrl) {
                StarLog.d(TAG, "onPushRtmpOK "+rtmpUrl);
                // Completes a pending pushRtmp with the URL; nothing happens if none is pending.
                if (callbackMap.containsKey("pushRtmp")) {
                    ((IXHResultCallback) callbackMap.get("pushRtmp")).success(rtmpUrl);
                    callbackMap.remove("pushRtmp");
                }
            }

            @Override
            public void onLiveLinkRejected(String rtmpUrl) {
                StarLog.d(TAG, "onPushRtmpFailed "+rtmpUrl);
                // A rejection with no pending pushRtmp is reported as a push-stream error through
                // onLiveLinkCancelled.
                if (callbackMap.containsKey("pushRtmp")) {
                    ((IXHResultCallback) callbackMap.get("pushRtmp")).failed(rtmpUrl);
                    callbackMap.remove("pushRtmp");
                } else {
                    onLiveLinkCancelled(rtmpUrl);
                }
            }

            @Override
            public void onLiveLinkAccepted(String rtmpUrl) {
                StarLog.d(TAG, "onStopPushRtmpOK "+rtmpUrl);
                // Completes a pending stopPushRtmp with the URL and drops the entry.
                if (callbackMap.containsKey("stopPushRtmp")) {
                    ((IXHResultCallback) callbackMap.get("stopPushRtmp")).success(rtmpUrl);
                    callbackMap.remove("stopPushRtmp");
                }
            }

            @Override
            public void onLiveLinkStopped(String rtmpUrl) {
                StarLog.d(TAG, "onStopPushRtmpFailed "+rtmpUrl);
                if (callbackMap.containsKey("stopPushRtmp")) {
                    ((IXHResultCallback) callbackMap.get("stopPushRtmp")).failed(rtmpUrl);
                    callbackMap.remove("stopPushRtmp");
                }
            }

            @Override
            public void onLiveLinkCancelled(String reason) {
                StarLog.e(TAG, "onPushStreamError " + reason);
                meetingManagerListener.onPushStreamError(reason);
            }
        });
        // Chatroom events go to a MeetingChatroomListener that holds this manager.
        core.addChatroomListener(new MeetingChatroomListener(this));
    }

    @Override
    public void attachPlayerView(String userId, StarPlayer playerView, Boolean isBig) {
        StarLog.d(TAG, "attachPlayerView " + userId);
        // An empty user ID or a null view is ignored; a null userId throws on isEmpty. The actual
        // video wiring is done by the MeetingVideoCallback added to the player.
        if(userId.isEmpty() || playerView == null){
            return;
        }
        playerView.addCallback(new MeetingVideoCallback(this,userId,playerView,isBig));
    }

    @Override
    public void changeToBig(String userId) {
        StarLog.d(TAG, "changeToBig ");
        // Every entry with a matching user ID gets a call, passing that entry's stream index.
        for (int i = 0; i < meetingUserInfos.size(); i++) {
            if (meetingUserInfos.get(i).userId.equals(userId)) {
                core.setBigVideo(BusinessIndexUtils.getIndex(theMeetingID),meetingUserInfos.get(i).index);
            }
        }
    }

    @Override
    public void changeToSmall(String userId) {
        StarLog.d(TAG, "changeToSmall ");
        for (int i = 0; i < meetingUserInfos.size(); i++) {
            if (meetingUserInfos.get(i).userId.equals(userId)) {
                core.setSmallVideo(BusinessIndexUtils.getIndex(theMeetingID),meetingUserInfos.get(i).index);
            }
        }
    }

    @Override
    public void clear() {
        // Drops the singleton and nulls the core and collections, so this object must not be used
        // afterwards; getInstance returns a new one.
        instance = null;
        if (meetingManagerListener != null) {
            meetingManagerListener = null;
        }
        core = null;
        callbackMap.clear();
        callbackMap = null;

        meetingUserInfos.clear();
        meetingUserInfos = null;
        if (recorder != null) {
            recorder = null;
        }
        if (pusher != null) {
            pusher = null;
        }
    }

    @Override
    public void createMeeting(XHMeetingItem meetingInfo, IXHResultCallback callback) {
        // GlobalPublic maps to the public type; LoginSpecify and LoginPublic map to the login
        // type; any other value keeps the public default. The enum's ordinal goes to the core, so
        // the order of XHChatroomType matters.
        createInfo = meetingInfo;
        if (callback != null) {
            callbackMap.put("createMeeting", callback);
        }
        XHChatroomType type = XHChatroomType.XHChatroomTypePublic;
        switch (meetingInfo.getMeetingType()) {
            case XHMeetingTypeGlobalPublic:
                type = XHChatroomType.XHChatroomTypePublic;
                break;
            case XHMeetingTypeLoginSpecify:
            case XHMeetingTypeLoginPublic:
                type = XHChatroomType.XHChatroomTypeLogin;
                break;
        }
        core.createChatRoom(meetingInfo.getMeetingName(), type.ordinal());
    }

    @Override
    public void deleteFromList(String keyType, int keyLevel, String meetingID, IXHResultCallback callback) {
        StarLog.d(TAG,"deleteFromList "+meetingID);
        // Takes the characters from index 16 onward, which for a 32-char ID is the chatroom ID. An
        // ID shorter than 16 chars throws StringIndexOutOfBoundsException.
        String userCount = meetingID.substring(16);
        core.deleteFromList(keyType,keyLevel,userCount,callback);
    }

    @Override
    public void joinMeeting(String meetingID, IXHResultCallback callback) {
        // setRecorder must run first; without a recorder the call returns and the callback is
        // never invoked.
        if (recorder == null) {
            StarLog.e(TAG, "joinMeeting error : recoder is null");
            return;
        }
        StarLog.d(TAG, "joinMeeting " + meetingID);
        // A 16-char ID is a channel only; a 32-char ID is channel ID followed by chatroom ID
        if(meetingID.length() == 16) {
            // Chatroom-less form: channel and meeting ID are the same 16 chars.
            theMeetingID = meetingID;
            theChatroomID = null;
            theChannelID = meetingID;
            withoutChatroom.set(true);
            StarLog.d(TAG, "joinMeeting " + theChannelID+"|"+theChatroomID);
        }else if(meetingID.length() == 32) {
            theMeetingID = meetingID;
            // Chars 0–15 are the channel, chars 16–31 the chatroom.
            theChannelID = meetingID.substring(0,16);
            theChatroomID = meetingID.substring(16,32);
            withoutChatroom.set(false);
            StarLog.d(TAG, "joinMeeting " + theChannelID+"|"+theChatroomID);
        } else {
            // For an invalid length the callback is not stored and nothing is started.
            callback.failed("meetingID invalid");
            return;
        }
        if (callback != null) {
            callbackMap.put("joinMeeting", callback);
        }
        // Global settings take the current media type, so setRtcMediaType must run before joining.
        // The pusher is bound to the meeting's index and handed to the core; the result then
        // arrives through the live listener.
        core.applyGlobalSetting(mediaTypeEnum);
        pusher = new StarVideoPusher(theContext, new StarAudioConfig(SelroBexCore.audioBitRate), SelroBexCore.cropTypeEnum,
                "PUSHER_TYPE_LIVE", mediaTypeEnum,BusinessIndexUtils.getIndex(theMeetingID));
        pusher.setRecorder(recorder);
        core.setVideoPusher(pusher);
    }

    @Override
    public void kickMember(String meetingID, String userID, IXHResultCallback callback) {
        StarLog.d(TAG, "kickMember " + meetingID + userID);
        if (callback != null) {
            // The user ID is in the key, so kicks of different users can be pending at once.
            callbackMap.put("kickMember" + userID, callback);
        }
        core.kickOutUser(userID);
    }

    @Override
    public void leaveMeeting(String meetingID, IXHResultCallback callback) {
        // A null ID is replaced only for the log line; the stop always uses theMeetingID.
        if (meetingID == null) {
            meetingID = "meetingID";
        }
        StarLog.d(TAG, "leaveMeeting " + meetingID);
        if (callback != null) {
            callbackMap.put("leaveMeeting", callback);
        }
        // Both branches stop the video push; only a chatroom meeting also quits the chatroom.
        if(withoutChatroom.get()){
            core.stopVideoPush(BusinessIndexUtils.getIndex(theMeetingID),pusher);
        }else{
            core.stopVideoPush(BusinessIndexUtils.getIndex(theMeetingID),pusher);
            core.quitChatRoom();
        }
        // The index and timer are released at once, while completion is reported later through
        // onLiveCode.
        BusinessIndexUtils.removeIndex(theMeetingID);
        if (onLineTimer != null) {
            onLineTimer.cancel();
            onLineTimerTask.cancel();
            onLineTimer = null;
            onLineTimerTask = null;
        }
    }

    @Override
    public void muteMember(String meetingID, String userID, int type, IXHResultCallback callback) {
        StarLog.d(TAG, "muteMember " + meetingID + userID + type);
        if (callback != null) {
            // The user ID is in the key, so mutes of different users can be pending at once.
            callbackMap.put("muteMembers" + userID, callback);
        }
        core.banToSendMessage(userID, type);
    }

    @Override
    public void pushRtmp(String rtmpUrl, IXHResultCallback callback) {
        StarLog.d(TAG, "pushRtmp " + rtmpUrl);
        if (callback != null) {
            callbackMap.put("pushRtmp", callback);
        }
        core.startPushRtmp(rtmpUrl);
    }

    @Override
    public void queryList(String keyType, String keys, IXHResultCallback callback) {
        StarLog.d(TAG, "queryList ");
        core.queryList(keyType, keys, callback);
    }

    @Override
    public void resetRecorder(IXHRecorder recorder) {
        this.recorder = recorder;
        // Needs an existing pusher, that is, a prior joinMeeting.
        pusher.resetRecorder(this.recorder);
    }

    @Override
    public void saveToList(String keyType, int keyLevel, String meetingID, String listInfo, IXHResultCallback callback) {
        StarLog.d(TAG, "saveToList ");
        // Same slicing as deleteFromList: for a 32-char ID this passes the chatroom part.
        String userCount = meetingID.substring(16);
        core.saveToChatroomList(keyType, keyLevel, userCount, listInfo, callback);
    }

    @Override
    public XHIMMessage sendMessage(String msg, IXHResultCallback callback) {
        StarLog.d(TAG, "sendMessage " + msg);
        if (callback != null) {
            // Keyed by the current message index counter, so several sends can be pending at once.
            callbackMap.put("sendMessage" + StarIMMessageBuilder.getMsgIndexCounter(), callback);
        }
        XHIMMessage message = core.sendChatRoomMessage(theChatroomID, msg);
        return message;
    }

    @Override
    public XHIMMessage sendPrivateMessage(String userID, String msg, IXHResultCallback callback) {
        StarLog.d(TAG, "sendPrivateMessage " + msg);
        if (callback != null) {
            callbackMap.put("sendMessage" + StarIMMessageBuilder.getMsgIndexCounter(), callback);
        }
        // A private message still goes through the chatroom, with the target user ID added.
        XHIMMessage message = core.sendChatRoomMessage(theChatroomID, userID, msg);
        return message;
    }

    @Override
    public void sendRealtimeData(byte[] bytes) {
        // Sends the whole array, with its full length as the size.
        core.insertRealtimeData(BusinessIndexUtils.getIndex(theMeetingID),bytes, bytes.length);
    }

    @Override
    public void setAudioEnable(Boolean enable) {
        StarLog.d(TAG, "setDynamicAudioEnable " + enable);
        // true maps to 1 and false to 0; a null Boolean throws on unboxing.
        core.setRuntimeAudioEnable(enable?1:0);
    }

    /**
     * Used when joinMeeting builds the pusher, so it must be set before joining.
     */
    public void setContext(Context context) {
        theContext = context;
    }

    @Override
    public void setRecorder(IXHRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void setRtcMediaType(XHRtcMediaTypeEnum mediaType) {
        // Read only by joinMeeting, so a change takes effect on the next join.
        mediaTypeEnum = mediaType;
    }

    @Override
    public void setVideoEnable(Boolean enable) {
        StarLog.d(TAG, "setDynamicVideoEnable " + enable);
        core.setRuntimeVideoEnable(enable?1:0);
    }

    @Override
    public void stopPushRtmp(IXHResultCallback callback) {
        StarLog.d(TAG, "stopPushRtmp ");
        if (callback != null) {
            callbackMap.put("stopPushRtmp", callback);
        }
        core.stopPushRtmp();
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
    public void unMuteMember(String meetingID, String userID, IXHResultCallback callback) {
        StarLog.d(TAG, "unMuteMember " + meetingID + userID);
        if (callback != null) {
            callbackMap.put("unMuteMember" + userID, callback);
        }
    }
}
