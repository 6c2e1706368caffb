/*
 * Implements the chatroom listener for the super room manager, completing callbacks in its shared
 * callbackMap under keys built from an operation name plus an ID, such as sendMessage plus the
 * message ID, or muteMembers and kickMember plus a user key. It drives the create and join
 * sequences: a created chatroom is followed by createRoom, and a joined chatroom by
 * startConnectChannel. Leaving is finished together with the live listener, since the leave
 * callback fires only once theChatroomID and theChannelID are both null. Messages, member counts,
 * mutes and errors are forwarded to the manager's listener.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMChatroomListener;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.utils.StarLog;

class XHSuperRoomManager$2 implements IStarIMChatroomListener {
    final XHSuperRoomManager outer;

    XHSuperRoomManager$2(XHSuperRoomManager manager) {
        this.outer = manager;
    }

    @Override
    public void onChatroomCode(int statusCode) {
        StarLog.d("XHSuperRoomManager", "chatroomSendMsgBanned " + statusCode);
        this.outer.superRoomManagerListener.onSelfMuted(statusCode);
    }

    @Override
    public void onChatroomLeft() {
        StarLog.d("XHSuperRoomManager", "chatroomStopOK " + this);
        // A queued reportAfterExitChatroom takes priority: it is fired and removed, and the
        // chatroom and channel IDs are left as they are.
        if (this.outer.callbackMap.containsKey("reportAfterExitChatroom")) {
            ((IXHResultCallback) this.outer.callbackMap.get("reportAfterExitChatroom")).success(null);
            this.outer.callbackMap.remove("reportAfterExitChatroom");
            StarLog.d("XHSuperRoomManager", " exit chatroom ok!");
            return;
        }
        // Otherwise the chatroom part is gone; leaveSuperRoom completes here only if the channel
        // was already left, else onLiveCode completes it when the channel stops. Clearing drops
        // all other pending callbacks.
        this.outer.theChatroomID = null;
        if (this.outer.theChannelID != null || !this.outer.callbackMap.containsKey("leaveSuperRoom")) {
            return;
        }

        ((IXHResultCallback) this.outer.callbackMap.get("leaveSuperRoom")).success(null);
        this.outer.callbackMap.remove("leaveSuperRoom");
        this.outer.callbackMap.clear();
    }

    @Override
    public void onChatroomJoined() {
    }

    @Override
    public void onChatroomStatus(int msgId) {
        StarLog.d("XHSuperRoomManager", "sendMessageSuccess " + msgId);
        // Results are matched by key, so message ID 7 completes the callback under sendMessage7;
        // an ID with no stored callback is ignored.
        String key = "sendMessage" + msgId;
        if (this.outer.callbackMap.containsKey(key)) {
            ((IXHResultCallback) this.outer.callbackMap.get(key)).success(msgId);
            this.outer.callbackMap.remove(key);
        }
    }

    @Override
    public void onChatroomError(int msgId) {
        StarLog.e("XHSuperRoomManager", "sendMessageFailed " + msgId);
        String key = "sendMessage" + msgId;
        if (this.outer.callbackMap.containsKey(key)) {
            ((IXHResultCallback) this.outer.callbackMap.get(key)).failed("" + msgId);
            this.outer.callbackMap.remove(key);
        }
    }

    @Override
    public void onChatroomMessage(XHIMMessage xhimMessage) {
        StarLog.d("XHSuperRoomManager", "chatroomGetNewMsg " + xhimMessage.contentData);
        this.outer.superRoomManagerListener.onReceivedMessage(xhimMessage);
    }

    @Override
    public void onChatroomMessageSent(XHIMMessage xhimMessage) {
        StarLog.d("XHSuperRoomManager", "chatroomGetNewPrivateMsg " + xhimMessage.contentData);
        this.outer.superRoomManagerListener.onReceivePrivateMessage(xhimMessage);
    }

    @Override
    public void onChatroomUserRole(String key, int value) {
        StarLog.d("XHSuperRoomManager", "chatroomBanToSendMsgOK " + key + "," + value);
        // Mute results use muteMembers plus the key argument, and the value is passed on to
        // success; onChatroomUserEvent fails the same key.
        String k = "muteMembers" + key;
        if (this.outer.callbackMap.containsKey(k)) {
            ((IXHResultCallback) this.outer.callbackMap.get(k)).success(value);
            this.outer.callbackMap.remove(k);
        }
    }

    @Override
    public void onChatroomUserJoin(String msg) {
        StarLog.e("XHSuperRoomManager", "chatroomCreateFailed " + msg);
        // Fails a pending createLive with msg; the same key is completed in onLiveResult of the
        // live listener.
        if (this.outer.callbackMap.containsKey("createLive")) {
            ((IXHResultCallback) this.outer.callbackMap.get("createLive")).failed(msg);
            this.outer.callbackMap.remove("createLive");
        }
    }

    @Override
    public void onChatroomUserBan(String userId) {
    }

    @Override
    public void onChatroomUserNotice(String msg, String userId) {
    }

    @Override
    public void onChatroomUserEvent(String key, int value, String errMsg) {
        StarLog.e("XHSuperRoomManager", "chatroomBanToSendMsgFailed " + key + "," + value);
        String k = "muteMembers" + key;
        if (this.outer.callbackMap.containsKey(k)) {
            ((IXHResultCallback) this.outer.callbackMap.get(k)).failed(errMsg);
            this.outer.callbackMap.remove(k);
        }
    }

    @Override
    public void onChatroomAttrChanged(String key, String errMsg) {
        StarLog.e("XHSuperRoomManager", "chatroomKickOutFailed " + key + errMsg);
        // Kick results use kickMember plus the user ID, shared with onChatroomUserRemoved, so
        // results for different users don't collide.
        String k = "kickMember" + key;
        if (this.outer.callbackMap.containsKey(k)) {
            ((IXHResultCallback) this.outer.callbackMap.get(k)).failed(errMsg);
            this.outer.callbackMap.remove(k);
        }
    }

    @Override
    public void onChatroomUserRemoved(String userId) {
        StarLog.d("XHSuperRoomManager", "chatroomKickOutOK " + userId);
        String key = "kickMember" + userId;
        if (this.outer.callbackMap.containsKey(key)) {
            ((IXHResultCallback) this.outer.callbackMap.get(key)).success(userId);
            this.outer.callbackMap.remove(key);
        }
    }

    @Override
    public void onChatroomUserMute(String key, int value) {
        StarLog.d("XHSuperRoomManager", "chatroomJoinOK " + key);
        // The chatroom is joined, so the channel connect follows as the second step of the join
        // started in onLiveControlResult.
        this.outer.startConnectChannel();
    }

    @Override
    public void onChatroomUserLevel(String chatroomId, int errCode) {
        StarLog.d("XHSuperRoomManager", "revControlMessage " + chatroomId + errCode);
        // control code 2200 makes an uploader step down from the mic
        if (errCode == 2200 && this.outer.isUploader) {
            // isChanging is set before layDownMic so a stop arriving in onLiveCode while it is set
            // takes the switch branch rather than the error branch; the listener is then told to
            // stop playing.
            this.outer.isChanging.set(true);
            StarLog.d("XHSuperRoomManager", "6isChanging:" + this.outer.isChanging.get());
            this.outer.layDownMic(new XHSuperRoomManager$2$2(this));
            this.outer.superRoomManagerListener.onCommandToStopPlay(this.outer.theLiveID);
        }
    }

    @Override
    public void onChatroomUserState(String key, int value) {
        StarLog.d("XHSuperRoomManager", "getRoomOnlineNumber " + key + value);
        // The count is forwarded only when a listener is set and key equals the current chatroom
        // ID, so counts for other rooms are dropped.
        if (this.outer.superRoomManagerListener != null && key.equals(this.outer.theChatroomID)) {
            this.outer.superRoomManagerListener.onMembersUpdated(value);
        }
    }

    @Override
    public void onChatroomUserUpdate(String chatroomId, String errMsg) {
        StarLog.e("XHSuperRoomManager", "chatroomJoinFailed " + errMsg);
        // lastError is always stored; a pending join also resets all three IDs before failing, so
        // the manager holds no partial room.
        this.outer.lastError = errMsg;
        if (this.outer.callbackMap.containsKey("joinSuperRoom")) {
            this.outer.theChatroomID = null;
            this.outer.theChannelID = null;
            this.outer.theLiveID = null;
            ((IXHResultCallback) this.outer.callbackMap.get("joinSuperRoom")).failed(errMsg);
            this.outer.callbackMap.remove("joinSuperRoom");
            StarLog.d("XHSuperRoomManager", " remove joinSuperRoom callback");
        }
    }

    @Override
    public void onChatroomUserLeave(String chatRoomId) {
        StarLog.e("XHSuperRoomManager", "chatRoomErr " + chatRoomId);
        this.outer.superRoomManagerListener.onSuperRoomError(this.outer.theLiveID, chatRoomId);
    }

    @Override
    public void onChatroomKicked() {
        StarLog.d("XHSuperRoomManager", "chatroomKickedOut ");
        // A kick leaves the whole super room; XHSuperRoomManager$2$1 reports onSelfKicked only
        // after that leave succeeds.
        this.outer.leaveSuperRoom(new XHSuperRoomManager$2$1(this));
    }

    @Override
    public void onChatroomUserCount(String chatroomId, int errCode) {
        StarLog.d("XHSuperRoomManager", "chatroomCreateOK " + chatroomId);
        // The chatroom ID is stored before createRoom, since onLiveResult later appends it to the
        // channel ID to form the live ID.
        this.outer.theChatroomID = chatroomId;
        this.outer.core.createRoom(this.outer.theChatroomID, this.outer.createInfo.getSuperRoomType(), 0, this.outer.createInfo.getSuperRoomName());
    }
}
