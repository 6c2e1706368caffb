/*
 * Singleton that runs one live session at a time over the shared core object: it splits the live
 * ID into channel and chatroom parts, tracks the caller's role (uploader or audience) and drives
 * the core to push video, join chatrooms or groups, start calls and send chatroom commands. Caller
 * callbacks are parked in callbackMap under string keys such as "startLive" or "kickMember" plus a
 * member ID; the live listener's nested callbacks look up "startLive" or "watchLive" by the
 * current role. Most core calls pass the index BusinessIndexUtils gives the current live ID. Two
 * timers run scheduled tasks; each is replaced, not stacked.
 */
package com.selrobex.starrtcsdk.api;

import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.apiInterface.IXHLiveManager;
import com.selrobex.starrtcsdk.apiInterface.IXHLiveManagerListener;
import com.selrobex.starrtcsdk.apiInterface.IXHRealtimeDataSender;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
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
 * 直播功能
 *
 * 单例，通过 getInstance() 获取。
 * liveID 为 16 位时只连接频道（不带聊天室）；为 32 位时前 16 位是频道ID，后 16 位是聊天室ID。
 */
@KeepMe
public class XHLiveManager implements IXHLiveManager, IXHRealtimeDataSender, IVideoSrcChooser {
    private final String TAG = "XHLiveManager";

    /**
     * Reset to null by clear(), so the next getInstance builds a fresh manager.
     */
    private static XHLiveManager instance;
    private XHLiveManager(){
        core = SelroBexCore.getInstance();
        callbackMap = new HashMap();
        liveUserInfos = new ArrayList();
    }
    public static XHLiveManager getInstance(){
        if(instance == null){
            instance = new XHLiveManager();
        }
        return instance;
    }
    /**
     * Stays null until setContext runs; startLive hands it to the new pusher.
     */
    private Context theContext;
    SelroBexCore core;
    /**
     * Current live ID, 16 or 32 characters, mapped by BusinessIndexUtils to the index most core
     * calls take.
     */
    String theLiveID;
    String theChannelID;
    /**
     * Last 16 characters of a 32-character live ID, or null when the session has no chatroom.
     */
    String theChatroomID;
    /**
     * Set true by createLive, startLive and changeToBroadcaster, and false by watchLive and
     * changeToAudience.
     */
    Boolean isUploader = false;
    /**
     * These three flags are only set to true in this file, never back to false.
     */
    AtomicBoolean isChanging = new AtomicBoolean(false);
    AtomicBoolean isApplying = new AtomicBoolean(false);
    AtomicBoolean isInviteing = new AtomicBoolean(false);
    /**
     * True for a 16-character live ID; decides whether leaveLive quits a chatroom and how
     * watchLive connects.
     */
    AtomicBoolean withoutChatroom = new AtomicBoolean(false);
    private IXHRecorder recorder;
    private StarVideoPusher pusher;
    IXHLiveManagerListener liveManagerListener;
    /**
     * Raw map from key to pending IXHResultCallback; a repeated key replaces the earlier callback.
     */
    Map callbackMap;

    String lastError ="unknow error";
    XHLiveItem createInfo;

    /**
     * Read only by startLive, so changes affect sessions started afterwards.
     */
    private XHConstants.XHRtcMediaTypeEnum mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;

    ArrayList tmpList = new ArrayList();
    /**
     * StarLiveUserInfo entries scanned by userId to find a member's video index.
     */
    ArrayList liveUserInfos;

    Timer onLineTimer;
    TimerTask onLineTimerTask;
    Timer matchTimer;
    TimerTask matchTimerTask;

    /**
     * Does nothing unless a role change set needMatch. Any pending match timer and task are
     * cancelled first so only one XHLiveManager$3 run is queued, firing once after 500 ms.
     */
    final void startMatchTimer(){
        if(!needMatch){
            return;
        }
        if(matchTimer != null){
            matchTimer.cancel();
            matchTimer = null;
            matchTimerTask.cancel();
            matchTimerTask = null;
        }
        matchTimer = new Timer();
        matchTimerTask = new XHLiveManager$3(this);
        matchTimer.schedule(matchTimerTask,500);
    }



    public void setContext(Context context){
        // Keeping the application context avoids holding a shorter-lived context such as an
        // Activity.
        theContext = context.getApplicationContext();
    }

    /**
     * Drops the singleton and app listener, then empties and nulls the map and user list; callers
     * must take a new manager from getInstance afterwards.
     */
    @Override
    public void clear(){
        instance = null;
        if(liveManagerListener != null){
            liveManagerListener = null;
        }
        core = null;
        callbackMap.clear();
        callbackMap = null;
        liveUserInfos.clear();
        liveUserInfos = null;
    }


    @Override
    public void switchCamera(int cameraId){
        SelroBexCore.getInstance().switchCamera(cameraId);
    }
    @Override
    public void switchCamera(){
        SelroBexCore.getInstance().switchCamera();
    }


    @Override
    public void setRtcMediaType(XHConstants.XHRtcMediaTypeEnum type){
        mediaTypeEnum = type;
    }

    /**
     * Existing core live and chatroom listeners are removed first, so repeated calls leave one
     * pair, both wrapping this manager.
     */
    @Override
    public void addListener(IXHLiveManagerListener listener) {
        liveManagerListener = listener;
        core.removeLiveAndChatroomListener();
        core.addLiveListener(new XHLiveManager$1(this));
        core.addChatroomListener(new XHLiveManager$2(this));
    }


    /**
     * Stops the push and quits any chatroom, then drops the index mapping; the index must be read
     * before removeIndex runs. Finally cancels the online timer if one was started.
     */
    @Override
    public void leaveLive(IXHResultCallback listener){
        StarLog.d(TAG, "leaveLive " + theLiveID);
        if(listener != null) {
            callbackMap.put("leaveLive", listener);
        }
        if(withoutChatroom.get()){
            core.stopVideoPush(BusinessIndexUtils.getIndex(theLiveID),pusher);
        }else{
            core.stopVideoPush(BusinessIndexUtils.getIndex(theLiveID),pusher);
            core.quitChatRoom();
        }
        BusinessIndexUtils.removeIndex(theLiveID);

        if(onLineTimer != null){
            onLineTimer.cancel();
            onLineTimerTask.cancel();
            onLineTimer = null;
            onLineTimerTask = null;
        }
    }
    @Override
    public void attachPlayerView(final String liveMemberId,final StarPlayer player,final Boolean isBigVideo){
        StarLog.d(TAG, "attachPlayerView " + liveMemberId+" isBig="+isBigVideo);
        // An empty member ID or a null player returns without attaching anything.
        if(liveMemberId.isEmpty() || player == null) return;
        player.addCallback(new XHLiveManager$5(this, liveMemberId, player, isBigVideo));
    }

    /**
     * Marks this side as uploader and parks the callback under createLive before the core creates
     * the chatroom.
     */
    @Override
    public void createLive(final XHLiveItem createInfo, IXHResultCallback callback){
        StarLog.d(TAG, "createLive " + createInfo.getLiveName());
        isUploader = true;
        this.createInfo = createInfo;
        if(callback != null) {
            callbackMap.put("createLive", callback);
        }
        XHConstants.XHChatroomType chatroomType = XHConstants.XHChatroomType.XHChatroomTypePublic;
        // GlobalPublic gives public, LoginPublic and LoginSpecify give login, and any other type
        // keeps the public default; the core receives the enum's ordinal.
        switch (createInfo.getLiveType()){
            case XHLiveTypeGlobalPublic:
                chatroomType = XHConstants.XHChatroomType.XHChatroomTypePublic;
                break;
            case XHLiveTypeLoginPublic:
            case XHLiveTypeLoginSpecify:
                chatroomType = XHConstants.XHChatroomType.XHChatroomTypeLogin;
                break;
        }
        core.createChatRoom(createInfo.getLiveName(),chatroomType.ordinal());
    }
    @Override
    public void startLive(String liveId, IXHResultCallback callback){
        // Without a recorder from setRecorder it only logs and returns, before any state or
        // callback is stored.
        if(recorder == null) {
            StarLog.e(TAG, "startLive error : recoder is null");
            return;
        }
        StarLog.d(TAG, "startLive " + liveId);
        // For a 16-character ID the channel is the whole ID with no chatroom; for a 32-character
        // ID such as sixteen A's then sixteen B's, the channel is the A's and the chatroom the
        // B's.
        if(liveId.length() == 16) {
            theLiveID = liveId;
            theChatroomID = null;
            theChannelID = theLiveID;
            withoutChatroom.set(true);
            StarLog.d(TAG, "startLive " + theChannelID+"|"+theChatroomID);
        }else if(liveId.length() == 32){
            theLiveID = liveId;
            theChannelID = theLiveID.substring(0,16);
            theChatroomID = theLiveID.substring(16,32);
            withoutChatroom.set(false);
            StarLog.d(TAG, "startLive " + theChannelID+"|"+theChatroomID);
        }else{
            if(callback != null) {
                callback.failed("liveID invalid");
            }
            return;
        }
        isUploader = true;
        if(callback != null) {
            callbackMap.put("startLive", callback);
        }
        // Global settings reach the core first; the pusher is then built with this live's index
        // and media type and gets the recorder before the core receives it.
        core.applyGlobalSetting(mediaTypeEnum);
        pusher = new StarVideoPusher(theContext,new StarAudioConfig(SelroBexCore.audioBitRate),SelroBexCore.cropTypeEnum, "PUSHER_TYPE_LIVE",mediaTypeEnum,BusinessIndexUtils.getIndex(theLiveID));
        pusher.setRecorder(recorder);
        core.setVideoPusher(pusher);
    }
    @Override
    public void watchLive(String liveId,IXHResultCallback callback){
        StarLog.d(TAG, "watchLive " + liveId);
        if(liveId.length() == 16){
            theLiveID = liveId;
            theChatroomID = null;
            theChannelID = theLiveID;
            withoutChatroom.set(true);
            StarLog.d(TAG, "startLive " + theChannelID+"|"+theChatroomID);
        }else if(liveId.length() == 32){
            theLiveID = liveId;
            theChannelID = theLiveID.substring(0,16);
            theChatroomID = theLiveID.substring(16,32);
            withoutChatroom.set(false);
            StarLog.d(TAG, "watchLive " + theChannelID+"|"+theChatroomID);
        }else{
            if(callback != null) {
                callback.failed("liveID invalid");
            }
            return;
        }
        isUploader = false;
        if(callback != null) {
            callbackMap.put("watchLive", callback);
        }
        // Channel-only sessions connect straight away; with a chatroom, only the chatroom join
        // starts here.
        if(withoutChatroom.get()){
            startConnectChannel();
        }else {
            core.joinChatRoom(theChatroomID);
        }
    }

    @Override
    public void sendRealtimeData(byte[] data){
        core.insertRealtimeData(BusinessIndexUtils.getIndex(theLiveID),data,data.length);
    }

    /**
     * Key is sendMessage plus the message index counter read before the core builds the message;
     * sendPrivateMessage shares this key scheme.
     */
    @Override
    public XHIMMessage sendMessage(String content,IXHResultCallback callback){
        StarLog.d(TAG, "sendMessage " + content);
        if(callback != null) {
            callbackMap.put("sendMessage" + StarIMMessageBuilder.getMsgIndexCounter(), callback);
        }
        return core.sendChatRoomMessage(theChatroomID,content);
    }

    /**
     * Both toggles pass 1 for true and 0 for false; a null Boolean throws when unboxed.
     */
    @Override
    public void setVideoEnable(Boolean enable){
        StarLog.d(TAG, "setDynamicVideoEnable " + enable);
        core.setRuntimeVideoEnable(enable?1:0);
    }
    @Override
    public void setAudioEnable(Boolean enable){
        StarLog.d(TAG, "setDynamicAudioEnable " + enable);
        core.setRuntimeAudioEnable(enable?1:0);
    }

    @Override
    public void setNullVideo(Boolean enable){
        core.setNullVideo(BusinessIndexUtils.getIndex(theLiveID),enable);
    }

    /**
     * A second call before a result replaces the parked pushRtmp callback.
     */
    @Override
    public void pushRtmp(String url,IXHResultCallback callback) {
        StarLog.d(TAG, "pushRtmp " + url);
        if(callback != null) {
            callbackMap.put("pushRtmp", callback);
        }
        core.startPushRtmp(url);
    }

    @Override
    public void stopPushRtmp(IXHResultCallback callback) {
        StarLog.d(TAG, "stopPushRtmp ");
        if(callback != null) {
            callbackMap.put("stopPushRtmp", callback);
        }
        core.stopPushRtmp();
    }

    @Override
    public void setRecorder(IXHRecorder recorder) {
        this.recorder = recorder;
    }

    /**
     * Also swaps the recorder on the pusher, which exists only after startLive has run.
     */
    @Override
    public void resetRecorder(IXHRecorder recorder) {
        this.recorder = recorder;
        pusher.resetRecorder(this.recorder);
    }

    /**
     * Key is muteMembers plus the member ID, e.g. member u7 gives muteMembersu7, so members stay
     * apart.
     */
    @Override
    public void muteMember(String memberId,int seconds,IXHResultCallback callback){
        StarLog.d(TAG, "muteMember "+theChatroomID+","+memberId+","+seconds);
        if(callback != null) {
            callbackMap.put("muteMembers" + memberId, callback);
        }
        core.banToSendMessage(memberId,seconds);
    }
    @Override
    public void unMuteMember(String memberId,IXHResultCallback callback){
        StarLog.d(TAG, "unMuteMember "+theChatroomID+","+memberId);
        if(callback != null) {
            callbackMap.put("unMuteMember" + memberId, callback);
        }
    }
    @Override
    public void kickMember(String memberId,IXHResultCallback callback){
        StarLog.d(TAG, "kickMember "+theChatroomID+","+memberId);
        if(callback != null) {
            callbackMap.put("kickMember" + memberId, callback);
        }
        core.kickOutUser(memberId);
    }

    @Override
    public XHIMMessage sendPrivateMessage(String memberId, String content, IXHResultCallback callback) {
        StarLog.d(TAG, "sendPrivateMessage "+content);
        if(callback != null) {
            callbackMap.put("sendMessage" + StarIMMessageBuilder.getMsgIndexCounter(), callback);
        }
        return core.sendChatRoomMessage(theChatroomID,memberId,content);
    }

    /**
     * The callback goes straight to the core, not into callbackMap.
     */
    @Override
    public void saveToList(String key, int value, String desp,String type, IXHResultCallback callback) {
        StarLog.d(TAG, "saveToList ");
        // Keeps characters from index 16 on, e.g. the chatroom half of a 32-character live ID; a
        // shorter desp throws StringIndexOutOfBoundsException.
        String theChatroomKey=desp.substring(16);
        core.saveToChatroomList(key,value,theChatroomKey,type,callback);
    }

    @Override
    public void deleteFromList(String key, int value, String desp, IXHResultCallback callback) {
        StarLog.d(TAG, "deleteFromList :" + desp);
        String theChatroomKey=desp.substring(16);
        core.deleteFromList(key,value,theChatroomKey,callback);
    }

    @Override
    public void queryList(String type, String key, IXHResultCallback callback) {
        StarLog.d(TAG, "queryList ");
        core.queryList(type,key,callback);
    }

    /**
     * Uploaders join the channel as a group and audience members start a call on it, both with
     * this live's index.
     */
    final void startConnectChannel(){
        if(isUploader){
            core.joinGroup(BusinessIndexUtils.getIndex(theLiveID),theChannelID);
        }else{
            core.startVoipCall(BusinessIndexUtils.getIndex(theLiveID),theChannelID);
        }
        // Cancels any earlier online timer first so only one repeating task runs.
        if(onLineTimer != null){
            onLineTimer.cancel();
            onLineTimerTask.cancel();
            onLineTimer = null;
            onLineTimerTask = null;
        }
        onLineTimer = new Timer();
        onLineTimerTask = new XHLiveManager$4(this);
        // 1 秒后开始，每 5 秒执行一次
        onLineTimer.schedule(onLineTimerTask,1000,5000);
    }

    /**
     * Set by both role change methods and checked by startMatchTimer; nothing in this file clears
     * it.
     */
    Boolean needMatch = false;
    /**
     * Role and flags are set before the push stops, so anything reading them during or after the
     * stop sees the new state.
     */
    @Override
    public void changeToBroadcaster(IXHResultCallback callback) {
        StarLog.d(TAG, "pickUpMic ");
        if(callback != null) {
            callbackMap.put("changeToBroadcaster", callback);
        }
        isUploader = true;
        isChanging.set(true);
        needMatch = true;
        core.stopVideoPush(BusinessIndexUtils.getIndex(theLiveID),pusher);
    }
    @Override
    public void changeToAudience(IXHResultCallback callback) {
        StarLog.d(TAG, "layDownMic ");
        if(callback != null) {
            callbackMap.put("changeToAudience", callback);
        }
        isUploader = false;
        isChanging.set(true);
        needMatch = true;
        core.stopVideoPush(BusinessIndexUtils.getIndex(theLiveID),pusher);
    }
    /**
     * Sends command code 2000 to the member named by to in the current chatroom and marks an
     * application pending.
     */
    @Override
    public void applyToBroadcaster(String to) {
        StarLog.d(TAG, "pickUpMic "+to);
        isApplying.set(true);
        core.sendChatRoomMessage(to,theChatroomID,2000);
    }
    @Override
    public void commandToAudience(String to) {
        StarLog.d(TAG, "commandToAudience "+to);
        core.sendChatRoomMessage(to,theChatroomID,2200);
    }
    @Override
    public void inviteToBroadcaster(String to) {
        StarLog.d(TAG, "inviteToBroadcaster "+to);
        isInviteing.set(true);
        core.sendChatRoomMessage(to,theChatroomID,2100);
    }
    @Override
    public void agreeInviteToBroadcaster(String to){
        StarLog.d(TAG, "agreeInviteToBroadcaster "+to);
        core.sendChatRoomMessage(to,theChatroomID,2102);
    }
    /**
     * Sets the core's uploader address to that member before sending code 2002.
     */
    @Override
    public void agreeApplyToBroadcaster(String to) {
        StarLog.d(TAG, "agreeApplyToBroadcaster "+to);
        core.setUploaderAddress(to);
        core.sendChatRoomMessage(to,theChatroomID,2002);
    }

    @Override
    public void refuseApplyToBroadcaster(String to) {
        StarLog.d(TAG, "refuseApplyToBroadcaster "+to);
        core.sendChatRoomMessage(to,theChatroomID,2004);
    }

    @Override
    public void refuseInviteToBroadcaster(String to) {
        StarLog.d(TAG, "refuseInviteToBroadcaster "+to);
        core.sendChatRoomMessage(to,theChatroomID,2106);
    }


    /**
     * Scans every entry without stopping at the first match, so each entry with that user ID
     * reaches setBigVideo; no match does nothing.
     */
    @Override
    public void changeToBig(String to) {
        StarLog.d(TAG, "changeToBig ");
        for(int i=0;i<liveUserInfos.size();i++) {
            if (((StarLiveUserInfo) liveUserInfos.get(i)).userId.equals(to)) {
                core.setBigVideo(BusinessIndexUtils.getIndex(theLiveID),((StarLiveUserInfo) liveUserInfos.get(i)).index);
            }
        }
    }

    @Override
    public void changeToSmall(String to) {
        StarLog.d(TAG, "changeToSmall ");
        for(int i=0;i<liveUserInfos.size();i++) {
            if (((StarLiveUserInfo) liveUserInfos.get(i)).userId.equals(to)) {
                core.setSmallVideo(BusinessIndexUtils.getIndex(theLiveID),((StarLiveUserInfo) liveUserInfos.get(i)).index);
            }
        }
    }
}
