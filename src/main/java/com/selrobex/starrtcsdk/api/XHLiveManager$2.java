/*
 * Receives chatroom events and maps them onto the owning XHLiveManager. Pending requests are
 * answered through callbackMap keys built from a prefix and an ID: "sendMessage" plus the message
 * ID, "kickMember" plus the user ID, and "muteMembers" plus the user ID. Messages and member
 * counts go to liveManagerListener. The chatroom also drives live setup: a creation result stores
 * theChatroomID and asks the core to create the room, and a join result calls startConnectChannel.
 * Numeric control codes run the apply and invite exchange and the switches between broadcaster and
 * audience.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMChatroomListener;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.utils.StarLog;

class XHLiveManager$2 implements IStarIMChatroomListener {
    final XHLiveManager manager;

    XHLiveManager$2(XHLiveManager manager) {
        this.manager = manager;
    }

    @Override
    public void onChatroomCode(int code) {
        StarLog.d("XHLiveManager", "chatroomSendMsgBanned " + code);
        this.manager.liveManagerListener.onSelfMuted(code);
    }

    @Override
    public void onChatroomError(int messageId) {
        StarLog.e("XHLiveManager", "sendMessageFailed " + messageId);
        // For example message ID 7 looks up "sendMessage7" and fails it with the text "7".
        String errKey = "sendMessage" + messageId;
        if (this.manager.callbackMap.containsKey(errKey)) {
            ((IXHResultCallback)this.manager.callbackMap.get(errKey)).failed("" + messageId);
            this.manager.callbackMap.remove(errKey);
        }

    }

    @Override
    public void onChatroomLeft() {
        StarLog.d("XHLiveManager", "chatroomStopOK ");
        // Pairs with onLiveCode in XHLiveManager$1: whichever of chatroom or channel finishes last
        // sees the other ID already null, completes leaveLive and clears all pending callbacks.
        this.manager.theChatroomID = null;
        if (this.manager.theChannelID == null && this.manager.callbackMap.containsKey("leaveLive")) {
            ((IXHResultCallback)this.manager.callbackMap.get("leaveLive")).success((Object)null);
            this.manager.callbackMap.remove("leaveLive");
            this.manager.callbackMap.clear();
        }

    }

    @Override
    public void onChatroomJoined() {
    }

    @Override
    public void onChatroomAttrChanged(String alluserInfo, String userId) {
        StarLog.e("XHLiveManager", "chatroomKickOutFailed " + alluserInfo + userId);
        // The key is built from the first argument, and the callback is failed with the second
        // argument as its message.
        String key = "kickMember" + alluserInfo;
        if (this.manager.callbackMap.containsKey(key)) {
            ((IXHResultCallback)this.manager.callbackMap.get(key)).failed(userId);
            this.manager.callbackMap.remove(key);
        }

    }

    @Override
    public void onChatroomMessageSent(XHIMMessage message) {
        StarLog.d("XHLiveManager", "chatroomGetNewPrivateMsg " + message.contentData);
        this.manager.liveManagerListener.onReceivePrivateMessage(message);
    }

    @Override
    public void onChatroomKicked() {
        StarLog.d("XHLiveManager", "chatroomKickedOut ");
        // Any kick leaves the live; XHLiveManager$2$3 reports onSelfKicked once the leave is done.
        this.manager.leaveLive(new XHLiveManager$2$3(this));
    }

    @Override
    public void onChatroomUserBan(String userId) {
    }

    @Override
    public void onChatroomUserRemoved(String userId) {
        StarLog.d("XHLiveManager", "chatroomKickOutOK " + userId);
        // The success key uses the same "kickMember" prefix, and the callback gets the userId.
        String key = "kickMember" + userId;
        if (this.manager.callbackMap.containsKey(key)) {
            ((IXHResultCallback)this.manager.callbackMap.get(key)).success(userId);
            this.manager.callbackMap.remove(key);
        }

    }

    @Override
    public void onChatroomUserJoin(String error) {
        StarLog.e("XHLiveManager", "chatroomCreateFailed " + error);
        // A chatroom creation failure fails the pending createLive request directly, with no
        // leave.
        if (this.manager.callbackMap.containsKey("createLive")) {
            ((IXHResultCallback)this.manager.callbackMap.get("createLive")).failed(error);
            this.manager.callbackMap.remove("createLive");
        }

    }

    @Override
    public void onChatroomUserLeave(String errMsg) {
        StarLog.e("XHLiveManager", "chatRoomErr " + errMsg);
        // The error leads to a full leave; XHLiveManager$2$2 reports it through onLiveError
        // afterwards.
        this.manager.leaveLive(new XHLiveManager$2$2(this, errMsg));
    }

    @Override
    public void onChatroomUserCount(String errorMessage, int count) {
        StarLog.d("XHLiveManager", "chatroomCreateOK " + errorMessage);
        // The stored chatroom ID is used to create the room with createInfo's live type and name.
        // The room result then reaches onLiveResult in XHLiveManager$1, which joins channel and
        // chatroom IDs into theLiveID.
        this.manager.theChatroomID = errorMessage;
        this.manager.core.createRoom(this.manager.theChatroomID, this.manager.createInfo.getLiveType(), 0, this.manager.createInfo.getLiveName());
    }

    @Override
    public void onChatroomUserNotice(String chatroomId, String alluserInfo) {
    }

    @Override
    public void onChatroomUserEvent(String userID, int b, String errorMessage) {
        StarLog.e("XHLiveManager", "chatroomBanToSendMsgFailed " + userID + b);
        // A failed mute answers "muteMembers" plus userID with the given message.
        String key = "muteMembers" + userID;
        if (this.manager.callbackMap.containsKey(key)) {
            ((IXHResultCallback)this.manager.callbackMap.get(key)).failed(errorMessage);
            this.manager.callbackMap.remove(key);
        }

    }

    @Override
    public void onChatroomUserLevel(String userID, int b) {
        StarLog.d("XHLiveManager", "chatroomBanToSendMsgOK " + userID + b);
        String key = "muteMembers" + userID;
        // A successful mute answers the same key with the int b as the result.
        if (this.manager.callbackMap.containsKey(key)) {
            ((IXHResultCallback)this.manager.callbackMap.get(key)).success(b);
            this.manager.callbackMap.remove(key);
        }

    }

    @Override
    public void onChatroomMessage(XHIMMessage message) {
        StarLog.d("XHLiveManager", "chatroomGetNewMsg " + message.contentData);
        this.manager.liveManagerListener.onReceivedMessage(message);
    }

    @Override
    public void onChatroomUserState(String userID, int b) {
        StarLog.d("XHLiveManager", "getRoomOnlineNumber " + userID + b);
        // Counts are applied only when a listener is set and the ID equals the current chatroom,
        // so counts for any other room are ignored.
        if (this.manager.liveManagerListener != null && userID.equals(this.manager.theChatroomID)) {
            this.manager.liveManagerListener.onMembersUpdated(b);
        }

    }

    @Override
    public void onChatroomUserRole(String chatroomId, int b) {
        StarLog.d("XHLiveManager", "revControlMessage " + chatroomId + b);
        String liveId;
        // Control codes. 2000 reports a broadcast request from the sender. 2100 reports an
        // invitation. 2104 switches this client to broadcaster. 2200 makes an uploader an audience
        // member. Any other code is ignored.
        switch(b) {
            case 2000:
                this.manager.liveManagerListener.onApplyBroadcast(this.manager.theLiveID, chatroomId);
                break;
            case 2002:
            case 2004:
                // Answers 2002 and 2004 count only while an application is open; clearing
                // isApplying first makes a repeated answer a no-op. 2002 is reported as accept and
                // 2004 as refuse.
                if (this.manager.isApplying.get()) {
                    this.manager.isApplying.set(false);
                    this.manager.liveManagerListener.onApplyResponsed(this.manager.theLiveID, b == 2002 ? XHConstants.XHLiveJoinResult.XHLiveJoinResult_accept : XHConstants.XHLiveJoinResult.XHLiveJoinResult_refuse);
                }
                break;
            case 2100:
                this.manager.liveManagerListener.onInviteBroadcast(this.manager.theLiveID, chatroomId);
                break;
            case 2102:
            case 2106:
                // Answers 2102 and 2106 count only while an invitation is open, and isInviteing is
                // cleared first in the same way.
                if (this.manager.isInviteing.get()) {
                    this.manager.isInviteing.set(false);
                    if (b == 2102) {
                        // On 2102 the sender becomes the uploader address and is sent 2104, which
                        // in turn makes the sender's own listener run changeToBroadcaster.
                        this.manager.core.setUploaderAddress(chatroomId);
                        this.manager.core.sendChatRoomMessage(chatroomId, this.manager.theChatroomID, 2104);
                        liveId = this.manager.theLiveID;
                        XHConstants.XHLiveJoinResult result = XHConstants.XHLiveJoinResult.XHLiveJoinResult_accept;
                        this.manager.liveManagerListener.onInviteResponsed(liveId, result);
                    } else {
                        this.manager.liveManagerListener.onInviteResponsed(this.manager.theLiveID, XHConstants.XHLiveJoinResult.XHLiveJoinResult_refuse);
                    }
                }
                break;
            case 2104:
                this.manager.changeToBroadcaster((IXHResultCallback)null);
                break;
            // Only an uploader reacts to 2200: it switches to audience with no callback and is
            // told through onCommandToStopPlay.
            case 2200:
                if (this.manager.isUploader) {
                    this.manager.changeToAudience((IXHResultCallback)null);
                    this.manager.liveManagerListener.onCommandToStopPlay(this.manager.theLiveID);
                }
        }

    }

    @Override
    public void onChatroomUserMute(String chatroomId, int errorCode) {
        StarLog.d("XHLiveManager", "chatroomJoinOK " + chatroomId);
        // Chatroom join success continues setup with startConnectChannel, the same step
        // XHLiveManager$1 takes directly when withoutChatroom is set.
        this.manager.startConnectChannel();
    }

    @Override
    public void onChatroomUserUpdate(String channelId, String errorMessage) {
        StarLog.e("XHLiveManager", "chatroomJoinFailed " + errorMessage);
        // The join error is kept in lastError and the live is left; XHLiveManager$2$1 then fails
        // the pending startLive or watchLive request.
        this.manager.lastError = errorMessage;
        this.manager.leaveLive(new XHLiveManager$2$1(this, errorMessage));
    }

    @Override
    public void onChatroomStatus(int messageId) {
        StarLog.d("XHLiveManager", "sendMessageSuccess " + messageId);
        // Success answers "sendMessage" plus the ID with the messageId itself as the result.
        String key = "sendMessage" + messageId;
        if (this.manager.callbackMap.containsKey(key)) {
            ((IXHResultCallback)this.manager.callbackMap.get(key)).success(messageId);
            this.manager.callbackMap.remove(key);
        }

    }
}
