/*
 * Implements the live-stream listener for the super room manager, turning stream events into
 * completions of pending callbacks that the manager keeps in callbackMap under operation keys such
 * as pickUpMic, layDownMic, leaveSuperRoom, pushRtmp and createLive. Callbacks are removed from
 * the map once fired, so a later event finds nothing to complete. It reads and updates state
 * shared with the chatroom listener: the channel, chatroom and live IDs, the isChanging flag
 * marking a mic switch, currentState and currentCallback holding a switch requested meanwhile, and
 * the liveUserInfos list of uploaders. Leaving completes only when the channel and chatroom IDs
 * are both null, whichever listener clears the last one.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.BusinessIndexUtils;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.im.listener.IStarLiveListener;
import com.selrobex.starrtcsdk.core.live.StarLiveUserInfo;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the manager whose fields every handler reads and writes directly.
 */
class XHSuperRoomManager$1 implements IStarLiveListener {
    final XHSuperRoomManager outer;

    XHSuperRoomManager$1(XHSuperRoomManager manager) {
        this.outer = manager;
    }

    @Override
    public void onLiveStarted() {
        // Reports the room as closed through the error callback; no IDs or lists are cleared here.
        StarLog.d("XHSuperRoomManager", "onChannelClosed ");
        this.outer.superRoomManagerListener.onSuperRoomError(this.outer.theLiveID, "Closed");
    }

    /**
     * Handles a stop of the stream, with three cases: the leave half of a mic switch, a requested
     * leave of the room, or an unrequested stop reported as an error, where code 0 maps to
     * ERROR_VDN_DISCONNECTED and any other code to ERROR_SRC_DISCONNECTED.
     */
    @Override
    public void onLiveCode(int code) {
        StarLog.d("XHSuperRoomManager", "onStopOK " + code);
        // During a switch this stop completes layDownMic, passing channel ID joined with chatroom
        // ID, the same concatenation that forms the live ID in onLiveResult.
        if (this.outer.isChanging.get()) {

            if (this.outer.callbackMap.containsKey("layDownMic")) {
                ((IXHResultCallback) this.outer.callbackMap.get("layDownMic")).success(this.outer.theChannelID + this.outer.theChatroomID);
                this.outer.callbackMap.remove("layDownMic");
            }
            this.outer.isChanging.set(false);
            StarLog.d("XHSuperRoomManager", "1isChanging:" + this.outer.isChanging.get());
            // currentState 0 means a pick-up was requested while the switch was running, so it is
            // replayed now with its saved callback; otherwise the pending request is reset to -1
            // and no callback.
            if (this.outer.currentState == 0) {
                StarLog.d("XHSuperRoomManager", "currentState no match ! now pickUp.");
                this.outer.pickUpMic(this.outer.currentCallback);
            } else {
                this.outer.currentState = -1;
                this.outer.currentCallback = null;
            }
        } else {
            if (this.outer.callbackMap.containsKey("leaveSuperRoom")) {

                // The channel part is gone; the leave callback fires here only if the chatroom was
                // already left, otherwise onChatroomLeft in the chatroom listener completes it.
                // Clearing the map drops every other pending callback.
                this.outer.theChannelID = null;
                if (this.outer.theChatroomID == null) {
                    this.outer.theLiveID = null;
                    ((IXHResultCallback) this.outer.callbackMap.get("leaveSuperRoom")).success(null);
                    this.outer.callbackMap.remove("leaveSuperRoom");
                    this.outer.callbackMap.clear();
                }
            } else {

                StarLog.d("XHSuperRoomManager", "error and stop!");
                // An unrequested stop also stops the periodic online-count timer; the Timer and
                // its task are both cancelled and nulled so a later start creates fresh ones.
                if (this.outer.onLineTimer != null) {
                    StarLog.d("XHSuperRoomManager", "onLineTimer stop!");
                    this.outer.onLineTimer.cancel();
                    this.outer.onLineTimerTask.cancel();
                    this.outer.onLineTimer = null;
                    this.outer.onLineTimerTask = null;
                }

                if (code == 0) {
                    this.outer.superRoomManagerListener.onSuperRoomError(this.outer.theLiveID, "ERROR_VDN_DISCONNECTED");
                } else {
                    this.outer.superRoomManagerListener.onSuperRoomError(this.outer.theLiveID, "ERROR_SRC_DISCONNECTED");
                }

            }
            // Outside a switch the uploader list is always emptied, on leave and on error alike,
            // and lastError is reset to its generic text.
            this.outer.liveUserInfos.clear();
            this.outer.lastError = "unknow error";
        }
    }

    @Override
    public void onLiveLinkStopped(String liveId) {
        StarLog.d("XHSuperRoomManager", "onStopPushRtmpOK " + liveId);
        // Completes a pending stopPushRtmp with success; onLiveLinkInvited completes the same key
        // with failure.
        if (this.outer.callbackMap.containsKey("stopPushRtmp")) {
            ((IXHResultCallback) this.outer.callbackMap.get("stopPushRtmp")).success(liveId);
            this.outer.callbackMap.remove("stopPushRtmp");
        }
    }

    @Override
    public void onLiveLinkInvited(String liveId) {
        StarLog.d("XHSuperRoomManager", "onStopPushRtmpFailed " + liveId);
        if (this.outer.callbackMap.containsKey("stopPushRtmp")) {
            ((IXHResultCallback) this.outer.callbackMap.get("stopPushRtmp")).failed(liveId);
            this.outer.callbackMap.remove("stopPushRtmp");
        }
    }

    @Override
    public void onLiveLinkCancelled(String liveId) {
        StarLog.e("XHSuperRoomManager", "onPushStreamError " + liveId);
        // Also reached from onLiveLinkRejected when no pushRtmp request is pending.
        this.outer.superRoomManagerListener.onPushStreamError(liveId);
    }

    @Override
    public void onLiveReady() {
        // Only logs, as does onLiveStopped; neither changes any state.
        StarLog.d("XHSuperRoomManager", "onActorLeave ");
    }

    @Override
    public void onLiveStopped() {
        StarLog.d("XHSuperRoomManager", "onNetworkBad ");
    }

    @Override
    public void onLiveUpdate(JSONObject userInfo) {
        StarLog.d("XHSuperRoomManager", "onRemoveUploader " + userInfo.toString());

        // A missing userId or upId field throws JSONException, which is printed and skips the core
        // removal, the list update and the onActorLeft report.
        try {
            String userId = userInfo.getString("userId");
            int index = userInfo.getInt("upId");
            // The live ID is mapped to the core's business index by BusinessIndexUtils, as the
            // player setup in XHSuperRoomManager$4 does for adding uploaders.
            SelroBexCore.getInstance().liveRemoveUploader(BusinessIndexUtils.getIndex(this.outer.theLiveID), userId, index);
            for (int i = 0; i < this.outer.liveUserInfos.size(); i++) {
                if (((StarLiveUserInfo) this.outer.liveUserInfos.get(i)).userId.equals(userId)) {
                    this.outer.liveUserInfos.remove(i);
                }
            }
            this.outer.superRoomManagerListener.onActorLeft(this.outer.theLiveID, userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onLiveData(byte[] data, String liveId) {
        StarLog.d("XHSuperRoomManager", "onRevRealtimeData " + data + liveId);
        this.outer.superRoomManagerListener.onReceiveRealtimeData(data, liveId);
    }

    @Override
    public void onLiveInfo(JSONObject jsonObject) {
        StarLog.d("XHSuperRoomManager", "onAddUploader " + jsonObject.toString());
        try {
            String userId = jsonObject.getString("userId");
            int index = jsonObject.getInt("upId");
            int defSize;
            int i;

            // While needMatch is set, each reported userId is collected into tmpList and
            // startMatchTimer is called; XHSuperRoomManager$3 later removes actors that were not
            // collected.
            if (this.outer.needMatch) {
                this.outer.tmpList.add(userId);
                this.outer.startMatchTimer();
            }

            // a known uploader only gets its player view attached again
            defSize = this.outer.liveUserInfos.size();
            for (i = 0; i < defSize; i++) {
                if (((StarLiveUserInfo) this.outer.liveUserInfos.get(i)).userId.equals(userId)) {
                    // i == 0 marks the first entry in liveUserInfos, so attachPlayerView is told
                    // whether this uploader is the first one listed.
                    this.outer.attachPlayerView(userId, ((StarLiveUserInfo) this.outer.liveUserInfos.get(i)).player, i == 0);
                    return;
                }
            }
            // A new uploader is only recorded with its upId index and announced; no player view is
            // attached at this point.
            StarLiveUserInfo starLiveUserInfo = new StarLiveUserInfo();
            starLiveUserInfo.index = index;
            starLiveUserInfo.userId = userId;
            this.outer.liveUserInfos.add(starLiveUserInfo);
            this.outer.superRoomManagerListener.onActorJoined(this.outer.theLiveID, userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onLiveLinkApplied(String liveId) {
        StarLog.e("XHSuperRoomManager", "onError " + liveId);
        // Treated as a failure of a mic switch: pending layDownMic and pickUpMic callbacks fail
        // with the liveId text, isChanging is cleared so a new switch can start, and the text is
        // reported as a room error.
        if (this.outer.callbackMap.containsKey("layDownMic")) {
            ((IXHResultCallback) this.outer.callbackMap.get("layDownMic")).failed(liveId);
            this.outer.callbackMap.remove("layDownMic");
        }
        if (this.outer.callbackMap.containsKey("pickUpMic")) {
            ((IXHResultCallback) this.outer.callbackMap.get("pickUpMic")).failed(liveId);
            this.outer.callbackMap.remove("pickUpMic");
        }
        this.outer.isChanging.set(false);
        this.outer.superRoomManagerListener.onSuperRoomError(this.outer.theLiveID, liveId);
        StarLog.d("XHSuperRoomManager", "8isChanging:" + this.outer.isChanging.get());
    }

    @Override
    public void onLiveLinkAccepted(String liveId) {
        StarLog.d("XHSuperRoomManager", "onPushRtmpOK " + liveId);
        // Completes a pending pushRtmp with success; onLiveLinkRejected fails it, or passes the
        // rejection on as a push stream error when none is pending.
        if (this.outer.callbackMap.containsKey("pushRtmp")) {
            ((IXHResultCallback) this.outer.callbackMap.get("pushRtmp")).success(liveId);
            this.outer.callbackMap.remove("pushRtmp");
        }
    }

    @Override
    public void onLiveLinkRejected(String liveId) {
        StarLog.d("XHSuperRoomManager", "onPushRtmpFailed " + liveId);
        if (this.outer.callbackMap.containsKey("pushRtmp")) {
            ((IXHResultCallback) this.outer.callbackMap.get("pushRtmp")).failed(liveId);
            this.outer.callbackMap.remove("pushRtmp");
        } else {
            onLiveLinkCancelled(liveId);
        }
    }

    @Override
    public void onLiveStatus(int memberCount) {
        StarLog.d("XHSuperRoomManager", "onMemberUpdate ");
        this.outer.superRoomManagerListener.onMembersUpdated(memberCount);
    }

    @Override
    public void onLiveUserJoined(String liveId) {
        StarLog.d("XHSuperRoomManager", "onJoinOK " + liveId + " uploader " + this.outer.isUploader + " isChanging " + this.outer.isChanging.get());
        // As uploader the join ends a pickUpMic; during a switch the own user ID is added to
        // tmpList so the match timer keeps the local stream.
        if (this.outer.isUploader) {
            if (this.outer.isChanging.get()) {
                this.outer.tmpList.add(this.outer.core.getUserId());
            }
            if (this.outer.callbackMap.containsKey("pickUpMic")) {
                ((IXHResultCallback) this.outer.callbackMap.get("pickUpMic")).success(liveId);
                this.outer.callbackMap.remove("pickUpMic");
                this.outer.isChanging.set(false);
                StarLog.d("XHSuperRoomManager", "2isChanging:" + this.outer.isChanging.get());
                // currentState 1 means a lay-down was requested while the switch ran, so it is
                // replayed with the saved callback; otherwise the pending request is reset.
                if (this.outer.currentState == 1) {
                    StarLog.d("XHSuperRoomManager", "currentState no match ! now laydown.");
                    this.outer.layDownMic(this.outer.currentCallback);
                } else {
                    this.outer.currentState = -1;
                    this.outer.currentCallback = null;
                }
            } else {
                StarLog.d("XHSuperRoomManager", "pickUpMic callback is null");
            }

            // The local user is appended as an uploader with the core's default watch ID as index
            // and announced, even when no pickUpMic callback was pending.
            StarLiveUserInfo starLiveUserInfo = new StarLiveUserInfo();
            starLiveUserInfo.index = this.outer.core.getDefaultWatchId();
            starLiveUserInfo.userId = this.outer.core.getUserId();
            this.outer.liveUserInfos.add(starLiveUserInfo);

            this.outer.superRoomManagerListener.onActorJoined(this.outer.theLiveID, this.outer.core.getUserId());
        } else {
            String logMessage;
            // A viewer join completes joinSuperRoom with channel ID followed by chatroom ID.
            if (this.outer.callbackMap.containsKey("joinSuperRoom")) {
                ((IXHResultCallback) this.outer.callbackMap.get("joinSuperRoom")).success(this.outer.theChannelID + this.outer.theChatroomID);
                this.outer.callbackMap.remove("joinSuperRoom");
                logMessage = " remove joinSuperRoom callback";
            } else {
                logMessage = "joinSuperRoom callback is null";
            }
            StarLog.d("XHSuperRoomManager", logMessage);
        }

    }

    @Override
    public void onLiveControlResult(boolean isOK, String message) {
        StarLog.d("XHSuperRoomManager", "initComplete " + isOK + message);
        // During a switch a successful init leaves the current channel through leaveGroup, and a
        // failed init ends the switch with an error; outside a switch a failure only fails a
        // pending pickUpMic.
        if (this.outer.isChanging.get()) {
            if (isOK) {
                this.outer.core.leaveGroup(BusinessIndexUtils.getIndex(this.outer.theLiveID), this.outer.theChannelID);
                return;
            }
            this.outer.isChanging.set(false);
            StarLog.d("XHSuperRoomManager", "12isChanging:" + this.outer.isChanging.get());
            this.outer.superRoomManagerListener.onSuperRoomError(this.outer.theLiveID, "INIT LIVE ERROR ON CHAGE TO UPLOADER");
        } else if (isOK) {
            // Success outside a switch continues the join: straight to the channel when
            // withoutChatroom is set, otherwise the chatroom is joined first and
            // onChatroomUserMute in the chatroom listener then connects the channel.
            if (this.outer.withoutChatroom.get()) {
                this.outer.startConnectChannel();
            } else {
                this.outer.core.joinChatRoom(this.outer.theChatroomID);
            }
        } else if (this.outer.callbackMap.containsKey("pickUpMic")) {
            ((IXHResultCallback) this.outer.callbackMap.get("pickUpMic")).failed(message);
            this.outer.callbackMap.remove("pickUpMic");
        }
    }

    @Override
    public void onLiveUserLeft(String tag) {
        StarLog.e("XHSuperRoomManager", "onJoinFailed " + tag);
        // The tag is kept as lastError; an uploader fails a pending pickUpMic and ends any switch,
        // while a viewer with a pending join quits the chatroom.
        this.outer.lastError = tag;
        if (this.outer.isUploader) {
            if (this.outer.callbackMap.containsKey("pickUpMic")) {
                ((IXHResultCallback) this.outer.callbackMap.get("pickUpMic")).failed(tag);
                this.outer.callbackMap.remove("pickUpMic");
            }
            this.outer.isChanging.set(false);
        } else if (this.outer.callbackMap.containsKey("joinSuperRoom")) {
            // the join failure is reported once the chatroom has been left
            if (this.outer.theChatroomID != null) {
                // A callback built from this handler and the tag is stored under
                // reportAfterExitChatroom; onChatroomLeft fires it and returns before clearing any
                // IDs. Without a chatroom ID nothing is queued.
                this.outer.callbackMap.put("reportAfterExitChatroom", new XHSuperRoomManager$1$1(this, tag));
            }
            StarLog.d("XHSuperRoomManager", " channel connect failed and exit chatroom");
            this.outer.core.quitChatRoom();
        }
        StarLog.d("XHSuperRoomManager", "10isChanging:" + this.outer.isChanging.get());
    }

    @Override
    public void onLiveResult(boolean isOK, String msg) {
        StarLog.d("XHSuperRoomManager", "createChannelComplete " + isOK + msg);
        // On success msg is the new channel ID, stored even when no createLive is pending. The
        // live ID is channel ID followed by chatroom ID, so channel c1 and chatroom r9 give c1r9;
        // createLive receives it on success or msg on failure, then its key is removed.
        if (isOK) {
            this.outer.theChannelID = msg;
            if (!this.outer.callbackMap.containsKey("createLive")) {
                return;
            }
            IXHResultCallback callback = (IXHResultCallback) this.outer.callbackMap.get("createLive");
            XHSuperRoomManager manager = this.outer;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(msg);
            stringBuilder.append(this.outer.theChatroomID);
            manager.theLiveID = stringBuilder.toString();
            callback.success(this.outer.theLiveID);

        } else {
            if (!this.outer.callbackMap.containsKey("createLive")) {
                return;
            }
            ((IXHResultCallback) this.outer.callbackMap.get("createLive")).failed(msg);

        }
        this.outer.callbackMap.remove("createLive");
    }
}
