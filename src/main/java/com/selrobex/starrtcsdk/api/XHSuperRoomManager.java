/*
 * Keeps all room state in package-private fields that the listener classes XHSuperRoomManager$1 to
 * $5 read and update, and pending callbacks in callbackMap until those listeners answer them. A
 * working sequence is setContext, setRecorder and addListener, then createSuperRoom or
 * joinSuperRoom. joinSuperRoom parses the room ID and builds a pusher that uses the context,
 * recorder and business index. pickUpMic and layDownMic each switch the channel connection and
 * rely on the listeners to finish the switch. leaveSuperRoom stops the pusher, quits any chatroom
 * and stops the online-count timer.
 */
package com.selrobex.starrtcsdk.api;

import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.apiInterface.IXHRealtimeDataSender;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.apiInterface.IXHSuperRoomManager;
import com.selrobex.starrtcsdk.apiInterface.IXHSuperRoomManagerListener;
import com.selrobex.starrtcsdk.core.BusinessIndexUtils;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.live.StarLiveUserInfo;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.pusher.IVideoSrcChooser;
import com.selrobex.starrtcsdk.core.pusher.IXHRecorder;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Super room: a live room whose members watch and may pick up the mic (upload) or lay it down.
 * Built like XHLiveManager: the room ID is the 16-character channel ID followed by the
 * 16-character chatroom ID; XHSuperRoomManager$1 handles the channel events and
 * XHSuperRoomManager$2 the chatroom events. A pick-up or lay-down asked for while another switch
 * runs is kept in currentState (0 pick-up, 1 lay-down) and started when that switch ends.
 */
@KeepMe
public class XHSuperRoomManager implements IXHSuperRoomManager, IXHRealtimeDataSender, IVideoSrcChooser {
    private static final String TAG = "XHSuperRoomManager";
    private static XHSuperRoomManager instance;

    SelroBexCore core;
    /**
     * Keys are operation names. Per-member operations append the member ID, and messages append
     * the message index, so requests for different members or messages coexist. A second request
     * with an identical key replaces the first callback.
     */
    Map callbackMap = new HashMap();
    XHSuperRoomItem createInfo;
    String theLiveID;
    String theChannelID;
    String theChatroomID;
    String lastError = "unknow error";
    /**
     * Read by startConnectChannel to choose between uploading (joinGroup) and watching
     * (startVoipCall).
     */
    Boolean isUploader = false;
    /**
     * Set by pickUpMic and layDownMic; startMatchTimer does nothing while it is false.
     */
    boolean needMatch = false;
    /**
     * Set when a switch starts. While it is true, pickUpMic and layDownMic only record the request
     * in currentState and currentCallback.
     */
    AtomicBoolean isChanging = new AtomicBoolean(false);
    /**
     * True for a 16-character room ID, which has no chatroom; leaveSuperRoom then skips
     * quitChatRoom.
     */
    AtomicBoolean withoutChatroom = new AtomicBoolean(false);
    ArrayList liveUserInfos = new ArrayList();
    ArrayList tmpList = new ArrayList();
    Timer onLineTimer;
    TimerTask onLineTimerTask;
    Timer matchTimer;
    TimerTask matchTimerTask;
    /**
     * -1 means no queued switch. Only one request is kept, so a second request made during the
     * same switch overwrites the first, including its callback.
     */
    int currentState = -1;
    IXHResultCallback currentCallback;
    IXHSuperRoomManagerListener superRoomManagerListener;

    private Context theContext;
    private IXHRecorder recorder;
    private StarVideoPusher pusher;
    /**
     * Read only when startPusher builds a pusher, so setRtcMediaType takes effect on the next join
     * or pick-up.
     */
    private XHConstants.XHRtcMediaTypeEnum mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;

    private XHSuperRoomManager() {
        core = SelroBexCore.getInstance();
    }

    public static XHSuperRoomManager getInstance() {
        if (instance == null) {
            instance = new XHSuperRoomManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        // Only the application context is kept, so the singleton does not pin an Activity. A null
        // context throws NullPointerException.
        theContext = context.getApplicationContext();
    }

    /** An actor uploads to the channel; the audience downloads it. Starts the online-count timer. */
    final void startConnectChannel() {
        if (isUploader) {
            core.joinGroup(BusinessIndexUtils.getIndex(theLiveID), theChannelID);
        } else {
            core.startVoipCall(BusinessIndexUtils.getIndex(theLiveID), theChannelID);
        }
        // The old timer is cancelled first so that only one online-count task ever runs.
        if (onLineTimer != null) {
            onLineTimer.cancel();
            onLineTimerTask.cancel();
        }
        onLineTimer = new Timer();
        onLineTimerTask = new XHSuperRoomManager$5(this);
        // The first tick comes 1000 ms after connecting, then every 5000 ms until leaveSuperRoom
        // or the next connect cancels it.
        onLineTimer.schedule(onLineTimerTask, 1000, 5000);
    }

    /** After a switch, drops the actors that did not show up again within 500 ms. */
    final void startMatchTimer() {
        if (!needMatch) {
            return;
        }
        // A newer switch cancels the pending check, so only the last switch's actors are matched.
        if (matchTimer != null) {
            matchTimer.cancel();
            matchTimerTask.cancel();
        }
        matchTimer = new Timer();
        matchTimerTask = new XHSuperRoomManager$3(this);
        // One-shot: it runs once, 500 ms from now.
        matchTimer.schedule(matchTimerTask, 500);
    }

    private boolean parseRoomId(String roomId, IXHResultCallback callback) {
        // A 16-character ID serves as both live and channel ID, with no chatroom. A 32-character
        // ID splits at 16: characters 0–15 form the channel and 16–31 the chatroom, while
        // theLiveID keeps all 32. Any other length, such as 20, fails with "roomID invalid" and
        // leaves the fields untouched.
        if (roomId.length() == 16) {
            theLiveID = roomId;
            theChannelID = roomId;
            theChatroomID = null;
            withoutChatroom.set(true);
        } else if (roomId.length() == 32) {
            theLiveID = roomId;
            theChannelID = roomId.substring(0, 16);
            theChatroomID = roomId.substring(16, 32);
            withoutChatroom.set(false);
        } else {
            if (callback != null) {
                callback.failed("roomID invalid");
            }
            return false;
        }
        return true;
    }

    private void startPusher() {
        core.applyGlobalSetting(mediaTypeEnum);
        // The business index comes from theLiveID, so parseRoomId must have run first. Each call
        // builds a new pusher and hands it to the core, which is what pickUpMic relies on to
        // switch to uploading.
        pusher = new StarVideoPusher(theContext, new StarAudioConfig(SelroBexCore.audioBitRate), SelroBexCore.cropTypeEnum,
                "PUSHER_TYPE_LIVE", mediaTypeEnum, BusinessIndexUtils.getIndex(theLiveID));
        pusher.setRecorder(recorder);
        core.setVideoPusher(pusher);
    }

    @Override
    public void addListener(IXHSuperRoomManagerListener listener) {
        superRoomManagerListener = listener;
        // Old live and chatroom listeners are dropped first, so a second addListener replaces the
        // handlers instead of doubling every event.
        core.removeLiveAndChatroomListener();
        core.addLiveListener(new XHSuperRoomManager$1(this));
        core.addChatroomListener(new XHSuperRoomManager$2(this));
    }

    @Override
    public void createSuperRoom(XHSuperRoomItem item, IXHResultCallback callback) {
        StarLog.d(TAG, "createSuperRoom " + item.getSuperRoomName());
        createInfo = item;
        if (callback != null) {
            // Stored under "createLive"; calling createSuperRoom again before the answer replaces
            // this callback.
            callbackMap.put("createLive", callback);
        }
        XHConstants.XHChatroomType chatroomType = item.getSuperRoomType() == XHConstants.XHSuperRoomType.XHSuperRoomTypeGlobalPublic
                ? XHConstants.XHChatroomType.XHChatroomTypePublic : XHConstants.XHChatroomType.XHChatroomTypeLogin;
        core.createChatRoom(item.getSuperRoomName(), chatroomType.ordinal());
    }

    /** Joins as audience: once the pusher is set up the chatroom is joined, then the channel watched. */
    @Override
    public void joinSuperRoom(String roomId, IXHResultCallback callback) {
        StarLog.d(TAG, "joinSuperRoom " + roomId);
        // Returns without calling callback, so a join made before setRecorder never reports a
        // result.
        if (recorder == null) {
            StarLog.e(TAG, "joinSuperRoom error : recorder is null");
            return;
        }
        // On an invalid ID, parseRoomId has already reported the failure to callback.
        if (!parseRoomId(roomId, callback)) {
            return;
        }
        // A join always starts as audience; uploading comes only through pickUpMic.
        isUploader = false;
        if (callback != null) {
            callbackMap.put("joinSuperRoom", callback);
        }
        startPusher();
    }

    @Override
    public void leaveSuperRoom(IXHResultCallback callback) {
        StarLog.d(TAG, "leaveSuperRoom " + theLiveID);
        if (callback != null) {
            callbackMap.put("leaveSuperRoom", callback);
        }
        // Stop and chatroom quit happen while the business index still exists, because removeIndex
        // below drops it.
        core.stopVideoPush(BusinessIndexUtils.getIndex(theLiveID), pusher);
        if (!withoutChatroom.get()) {
            core.quitChatRoom();
        }
        BusinessIndexUtils.removeIndex(theLiveID);
        if (onLineTimer != null) {
            onLineTimer.cancel();
            onLineTimerTask.cancel();
            onLineTimer = null;
            onLineTimerTask = null;
        }
    }

    /** Starts uploading: the new pusher's init switches the channel connection to source upload. */
    @Override
    public void pickUpMic(IXHResultCallback callback) {
        StarLog.d(TAG, "pickUpMic");
        if (isChanging.get()) {
            currentState = 0;
            // The queued callback stays out of callbackMap until the queued switch is started.
            currentCallback = callback;
            return;
        }
        if (callback != null) {
            callbackMap.put("pickUpMic", callback);
        }
        // The flags are set before the pusher is built, so events from the new pusher already see
        // an uploader in the middle of a switch.
        isUploader = true;
        isChanging.set(true);
        needMatch = true;
        startPusher();
    }

    /** Stops uploading; the stop that follows completes the switch. */
    @Override
    public void layDownMic(IXHResultCallback callback) {
        StarLog.d(TAG, "layDownMic");
        if (isChanging.get()) {
            currentState = 1;
            currentCallback = callback;
            return;
        }
        if (callback != null) {
            callbackMap.put("layDownMic", callback);
        }
        isUploader = false;
        isChanging.set(true);
        needMatch = true;
        core.stopVideoPush(BusinessIndexUtils.getIndex(theLiveID), pusher);
    }

    @Override
    public void pushRtmp(String rtmpPushUrl, IXHResultCallback callback) {
        if (callback != null) {
            callbackMap.put("pushRtmp", callback);
        }
        core.startPushRtmp(rtmpPushUrl);
    }

    @Override
    public void stopPushRtmp(IXHResultCallback callback) {
        if (callback != null) {
            callbackMap.put("stopPushRtmp", callback);
        }
        core.stopPushRtmp();
    }

    @Override
    public void attachPlayerView(String userId, StarPlayer player, Boolean isBig) {
        // An empty userId or a null player is ignored; a null userId throws NullPointerException.
        if (userId.isEmpty() || player == null) {
            return;
        }
        player.addCallback(new XHSuperRoomManager$4(this, userId, player, isBig));
    }

    @Override
    public void setAudioEnable(Boolean canAudio) {
        // The Boolean is unboxed, so null throws NullPointerException; the core receives 1 or 0.
        core.setRuntimeAudioEnable(canAudio ? 1 : 0);
    }

    @Override
    public void setVideoEnable(Boolean canVideo) {
        core.setRuntimeVideoEnable(canVideo ? 1 : 0);
    }

    @Override
    public void setRtcMediaType(XHConstants.XHRtcMediaTypeEnum mediaType) {
        mediaTypeEnum = mediaType;
    }

    @Override
    public void switchCamera(int cameraPos) {
        core.switchCamera(cameraPos);
    }

    @Override
    public void switchCamera() {
        core.switchCamera();
    }

    private void selectStream(String memberId, boolean big) {
        // The loop does not stop at the first match, so every entry with this userId gets
        // selected, and an unknown member changes nothing.
        for (int i = 0; i < liveUserInfos.size(); i++) {
            StarLiveUserInfo info = (StarLiveUserInfo) liveUserInfos.get(i);
            if (info.userId.equals(memberId)) {
                if (big) {
                    core.setBigVideo(BusinessIndexUtils.getIndex(theLiveID), info.index);
                } else {
                    core.setSmallVideo(BusinessIndexUtils.getIndex(theLiveID), info.index);
                }
            }
        }
    }

    @Override
    public void changeToBig(String memberId) {
        selectStream(memberId, true);
    }

    @Override
    public void changeToSmall(String memberId) {
        selectStream(memberId, false);
    }

    @Override
    public void commandToAudience(String command) {
        core.sendChatRoomMessage(command, theChatroomID, 2200);
    }

    @Override
    public void saveToList(String roomId, int type, String user, String reason, IXHResultCallback callback) {
        // The first 16 characters of user are dropped before the core gets it. A 20-character user
        // passes on its last 4, and a user shorter than 16 throws StringIndexOutOfBoundsException.
        core.saveToChatroomList(roomId, type, user.substring(16), reason, callback);
    }

    @Override
    public void queryList(String roomId, String type, IXHResultCallback callback) {
        core.queryList(roomId, type, callback);
    }

    @Override
    public void kickMember(String member, IXHResultCallback callback) {
        if (callback != null) {
            callbackMap.put("kickMember" + member, callback);
        }
        core.kickOutUser(member);
    }

    @Override
    public void muteMember(String member, int duration, IXHResultCallback callback) {
        if (callback != null) {
            callbackMap.put("muteMembers" + member, callback);
        }
        core.banToSendMessage(member, duration);
    }

    @Override
    public void unMuteMember(String member, IXHResultCallback callback) {
        // lifting a mute is a ban of 0 seconds, answered like a mute
        if (callback != null) {
            callbackMap.put("muteMembers" + member, callback);
        }
        core.banToSendMessage(member, 0);
    }

    @Override
    public XHIMMessage sendMessage(String content, IXHResultCallback callback) {
        if (callback != null) {
            // The counter is read before the send call builds the message, and the callback is
            // keyed by that value.
            callbackMap.put("sendMessage" + StarIMMessageBuilder.getMsgIndexCounter(), callback);
        }
        return core.sendChatRoomMessage(theChatroomID, content);
    }

    @Override
    public XHIMMessage sendPrivateMessage(String to, String content, IXHResultCallback callback) {
        if (callback != null) {
            callbackMap.put("sendMessage" + StarIMMessageBuilder.getMsgIndexCounter(), callback);
        }
        return core.sendChatRoomMessage(theChatroomID, to, content);
    }

    @Override
    public void sendRealtimeData(byte[] data) {
        // The length comes from the array itself, so null data throws NullPointerException.
        core.insertRealtimeData(BusinessIndexUtils.getIndex(theLiveID), data, data.length);
    }

    @Override
    public void setRecorder(IXHRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void resetRecorder(IXHRecorder recorder) {
        this.recorder = recorder;
        // Needs a pusher, so call it only after a join or pick-up; before that, pusher is null and
        // this throws.
        pusher.resetRecorder(recorder);
    }

    @Override
    public void clear() {
        // Dropping the static instance makes the next getInstance build a fresh manager. Clearing
        // this object's fields as well empties it for callers that still hold the old reference.
        instance = null;
        superRoomManagerListener = null;
        callbackMap.clear();
        liveUserInfos.clear();
    }
}
