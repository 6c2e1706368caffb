/*
 * Turns chatroom events from the IM core into meeting-manager actions and results. Most handlers
 * log the event and then settle a pending request. Each one finds the request's callback in the
 * manager's shared callbackMap under a key made of the request kind plus a member ID or message
 * index, calls success or failed, and removes the entry so it fires once. Other handlers move the
 * meeting flow forward: a created chatroom leads to room creation in the core, and a joined
 * chatroom starts the channel connection. Error, kick and join-failure events call leaveMeeting
 * and report only after that leave succeeds.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMChatroomListener;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.utils.StarLog;

class MeetingChatroomListener implements IStarIMChatroomListener {
    /**
     * Owning manager whose IDs, callbackMap, listener and core are read or changed by every
     * handler here.
     */
    final XHMeetingManager manager;

    MeetingChatroomListener(XHMeetingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onChatroomUserNotice(String roomId, String error) {
    }

    @Override
    public void onChatroomAttrChanged(String memberId, String error) {
        StarLog.e(XHMeetingManager.TAG, "chatroomKickOutFailed " + memberId + error);
        // Kick requests are keyed by member ID, so kicking "u1" is settled under "kickMemberu1".
        // With no matching entry, the event is only logged.
        String callbackKey = "kickMember" + memberId;
        if(this.manager.callbackMap.containsKey(callbackKey)) {
            ((IXHResultCallback)this.manager.callbackMap.get(callbackKey)).failed(error);
            this.manager.callbackMap.remove(callbackKey);
        }

    }

    @Override
    public void onChatroomUserCount(String roomId, int value) {
        StarLog.d(XHMeetingManager.TAG, "chatroomCreateOK " + roomId);
        // The chatroom ID is stored before the core creates the room, so later handlers such as
        // the online-count check can match against it.
        this.manager.theChatroomID = roomId;
        this.manager.core.createRoom(roomId, this.manager.createInfo.getMeetingType(), 0, this.manager.createInfo.getMeetingName());
    }

    @Override
    public void onChatroomUserLeave(String error) {
        StarLog.e(XHMeetingManager.TAG, "chatRoomErr " + error);
        // The listener hears onMeetingError only once this leave succeeds, through
        // ChatroomErrorLeaveCallback.
        this.manager.leaveMeeting(this.manager.theMeetingID, new ChatroomErrorLeaveCallback(this, error));
    }

    @Override
    public void onChatroomUserJoin(String error) {
        StarLog.e(XHMeetingManager.TAG, "chatroomCreateFailed " + error);
        // Fails any pending createMeeting request. Unlike the join-failure path, no leave is
        // started here.
        if(this.manager.callbackMap.containsKey("createMeeting")) {
            ((IXHResultCallback)this.manager.callbackMap.get("createMeeting")).failed(error);
            this.manager.callbackMap.remove("createMeeting");
        }

    }

    @Override
    public void onChatroomUserBan(String roomId) {
    }

    @Override
    public void onChatroomLeft() {
        StarLog.d(XHMeetingManager.TAG, "chatroomStopOK ");
        this.manager.theChatroomID = null;
        // leaveMeeting completes only when theChannelID is already null. Otherwise its entry stays
        // in the map and this event only clears the chatroom ID.
        if(this.manager.theChannelID == null && this.manager.callbackMap.containsKey("leaveMeeting")) {
            ((IXHResultCallback)this.manager.callbackMap.get("leaveMeeting")).success((Object)null);
            this.manager.callbackMap.remove("leaveMeeting");
            // Once the leave is reported, every other pending callback is dropped without being
            // called.
            this.manager.callbackMap.clear();
        }

    }

    @Override
    public void onChatroomJoined() {
    }

    @Override
    public void onChatroomKicked() {
        StarLog.d(XHMeetingManager.TAG, "chatroomKickedOut ");
        // The self-kicked notice goes out only after the meeting leave succeeds.
        this.manager.leaveMeeting(this.manager.theMeetingID, new KickedOutLeaveCallback(this));
    }

    @Override
    public void onChatroomUserUpdate(String roomId, final String error) {
        StarLog.e(XHMeetingManager.TAG, "chatroomJoinFailed " + error);
        // Keeps the error in lastError and fails any pending joinMeeting request before leaving.
        // onMeetingError follows only after a successful leave and only if a listener is set.
        this.manager.lastError = error;
        if(this.manager.callbackMap.containsKey("joinMeeting")) {
            ((IXHResultCallback)this.manager.callbackMap.get("joinMeeting")).failed(error);
            this.manager.callbackMap.remove("joinMeeting");
        }
        this.manager.leaveMeeting(this.manager.theMeetingID, new IXHResultCallback() {
            public void success(Object result) {
                if(MeetingChatroomListener.this.manager.meetingManagerListener != null) {
                    MeetingChatroomListener.this.manager.meetingManagerListener.onMeetingError(MeetingChatroomListener.this.manager.theMeetingID, error);
                }

            }

            public void failed(String reason) {
                StarLog.e(XHMeetingManager.TAG, "hadCreateMeeting and stop failed " + reason);
            }
        });
    }

    @Override
    public void onChatroomUserState(String roomId, int onlineNumber) {
        StarLog.d(XHMeetingManager.TAG, "getRoomOnlineNumber " + roomId + onlineNumber);
        // Only counts for the current chatroom reach the listener. Counts for other rooms, or
        // arriving with no listener set, are just logged.
        if(this.manager.meetingManagerListener != null && roomId.equals(this.manager.theChatroomID)) {
            this.manager.meetingManagerListener.onMembersUpdated(onlineNumber);
        }

    }

    @Override
    public void onChatroomUserMute(String roomId, int value) {
        StarLog.d(XHMeetingManager.TAG, "chatroomJoinOK " + roomId);
        // Joining the chatroom is the step that starts the channel connection.
        this.manager.startConnectChannel();
    }

    @Override
    public void onChatroomUserRole(String roomId, int value) {
    }

    @Override
    public void onChatroomMessage(XHIMMessage message) {
        StarLog.d(XHMeetingManager.TAG, "chatroomGetNewMsg " + message.contentData);
        this.manager.meetingManagerListener.onReceivedMessage(message);
    }

    @Override
    public void onChatroomMessageSent(XHIMMessage message) {
        StarLog.d(XHMeetingManager.TAG, "chatroomGetNewPrivateMsg " + message.contentData);
        this.manager.meetingManagerListener.onReceivePrivateMessage(message);
    }

    @Override
    public void onChatroomCode(int remainTime) {
        StarLog.d(XHMeetingManager.TAG, "chatroomSendMsgBanned " + remainTime);
        this.manager.meetingManagerListener.onSelfMuted(remainTime);
    }

    @Override
    public void onChatroomStatus(int messageIndex) {
        StarLog.d(XHMeetingManager.TAG, "sendMessageSuccess " + messageIndex);
        // Sends are keyed by message index, so index 7 settles "sendMessage7" and success receives
        // Integer 7.
        String callbackKey = "sendMessage" + messageIndex;
        if(this.manager.callbackMap.containsKey(callbackKey)) {
            ((IXHResultCallback)this.manager.callbackMap.get(callbackKey)).success(Integer.valueOf(messageIndex));
            this.manager.callbackMap.remove(callbackKey);
        }

    }

    @Override
    public void onChatroomError(int messageIndex) {
        StarLog.e(XHMeetingManager.TAG, "sendMessageFailed " + messageIndex);
        // This handler shares its key with the success path, so whichever event arrives first
        // settles the send and removes it. Failure passes the index as the reason, e.g. "7".
        String callbackKey = "sendMessage" + messageIndex;
        if(this.manager.callbackMap.containsKey(callbackKey)) {
            ((IXHResultCallback)this.manager.callbackMap.get(callbackKey)).failed("" + messageIndex);
            this.manager.callbackMap.remove(callbackKey);
        }

    }

    @Override
    public void onChatroomUserRemoved(String memberId) {
        StarLog.d(XHMeetingManager.TAG, "chatroomKickOutOK " + memberId);
        String callbackKey = "kickMember" + memberId;
        if(this.manager.callbackMap.containsKey(callbackKey)) {
            ((IXHResultCallback)this.manager.callbackMap.get(callbackKey)).success(memberId);
            this.manager.callbackMap.remove(callbackKey);
        }

    }

    @Override
    public void onChatroomUserLevel(String memberId, int banTime) {
        StarLog.d(XHMeetingManager.TAG, "chatroomBanToSendMsgOK " + memberId + banTime);
        // Mute requests use "muteMembers" plus the member ID. Success receives the ban time boxed
        // as an Integer.
        String callbackKey = "muteMembers" + memberId;
        if(this.manager.callbackMap.containsKey(callbackKey)) {
            ((IXHResultCallback)this.manager.callbackMap.get(callbackKey)).success(banTime);
            this.manager.callbackMap.remove(callbackKey);
        }

    }

    @Override
    public void onChatroomUserEvent(String memberId, int banTime, String error) {
        StarLog.e(XHMeetingManager.TAG, "chatroomBanToSendMsgFailed " + memberId + banTime);
        String callbackKey = "muteMembers" + memberId;
        if(this.manager.callbackMap.containsKey(callbackKey)) {
            ((IXHResultCallback)this.manager.callbackMap.get(callbackKey)).failed(error);
            this.manager.callbackMap.remove(callbackKey);
        }

    }
}
