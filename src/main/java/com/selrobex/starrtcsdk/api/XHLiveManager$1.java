/*
 * Receives live-stream events from the core and turns them into state changes on the owning
 * XHLiveManager and into results for pending requests. Pending requests sit in callbackMap under
 * string keys such as "startLive", "watchLive", "pushRtmp", "stopPushRtmp", "leaveLive" and
 * "createLive". A handler looks up its key, calls success or failed, and removes the key after the
 * call. The isChanging flag marks a switch between broadcaster and audience; while it is set, stop
 * and control events restart or rejoin the stream instead of reporting errors. Several events end
 * by calling leaveLive with a small callback object that reports the outcome once teardown
 * finishes.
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
 * Live event listener bound to one manager; every handler reads and writes that manager's fields
 * directly, so it shares state with the chatroom listener XHLiveManager$2 and with the timer
 * tasks.
 */
class XHLiveManager$1 implements IStarLiveListener {
    final XHLiveManager manager;

    XHLiveManager$1(XHLiveManager manager) {
        this.manager = manager;
    }

    @Override
    public void onLiveCode(int code) {
        StarLog.d("XHLiveManager", "onStopOK ");
        // During a role change a stream stop is the first half of the switch: an uploader restarts
        // as broadcaster through startLive with no callback, and anyone else starts a viewer call
        // on the same channel ID.
        if (this.manager.isChanging.get()) {
            if (this.manager.isUploader) {
                this.manager.startLive(this.manager.theLiveID, (IXHResultCallback)null);
            } else {
                this.manager.core.startVoipCall(BusinessIndexUtils.getIndex(this.manager.theLiveID), this.manager.theChannelID);
            }
        } else {
            // A pending leaveLive means this stop was requested. The leave completes only when
            // both the channel and the chatroom are gone, so if theChatroomID is still set,
            // onChatroomLeft in XHLiveManager$2 finishes it instead.
            if (this.manager.callbackMap.containsKey("leaveLive")) {
                this.manager.theChannelID = null;
                if (this.manager.theChatroomID == null) {
                    ((IXHResultCallback)this.manager.callbackMap.get("leaveLive")).success((Object)null);
                    this.manager.callbackMap.remove("leaveLive");
                    // Clearing the whole map after the leave drops every other pending callback,
                    // so none of them is answered later.
                    this.manager.callbackMap.clear();
                }
            } else {
                // With no leave pending the stop was unexpected, so the online-count timer and its
                // task are cancelled and nulled before the error is reported.
                if(this.manager.onLineTimer != null){
                    this.manager.onLineTimer.cancel();
                    this.manager.onLineTimerTask.cancel();
                    this.manager.onLineTimer = null;
                    this.manager.onLineTimerTask = null;
                }
                // Code 0 is reported as ERROR_VDN_DISCONNECTED and any other code as
                // ERROR_SRC_DISCONNECTED.
                if (code == 0) {
                    this.manager.liveManagerListener.onLiveError(this.manager.theLiveID, "ERROR_VDN_DISCONNECTED");
                } else {
                    this.manager.liveManagerListener.onLiveError(this.manager.theLiveID, "ERROR_SRC_DISCONNECTED");
                }
            }
            // The actor list is emptied on every stop that is not part of a role change, including
            // a requested leave.
            this.manager.liveUserInfos.clear();
        }
        // Runs on both branches, so lastError is reset after every stop event.
        this.manager.lastError = "unknow error";
    }

    @Override
    public void onLiveControlResult(boolean status, String errorMessage) {
        StarLog.d("XHLiveManager", "initComplete " + status + errorMessage);
        // During a role change a successful result joins the live group on the same channel; a
        // failure clears isChanging first and then leaves, and XHLiveManager$1$1 handles the
        // outcome.
        if (this.manager.isChanging.get()) {
            if (status) {
                this.manager.core.joinLiveGroup(BusinessIndexUtils.getIndex(this.manager.theLiveID), this.manager.theChannelID);
            } else {
                this.manager.isChanging.set(false);
                this.manager.leaveLive(new XHLiveManager$1$1(this));
            }
        } else if (status) {
            // Outside a change, success continues setup: withoutChatroom goes straight to
            // startConnectChannel, otherwise the chatroom is joined first and its join event in
            // XHLiveManager$2 calls startConnectChannel.
            if (this.manager.withoutChatroom.get()) {
                this.manager.startConnectChannel();
            } else {
                this.manager.core.joinChatRoom(this.manager.theChatroomID);
            }
        } else if (this.manager.callbackMap.containsKey("startLive")) {
            ((IXHResultCallback)this.manager.callbackMap.get("startLive")).failed(errorMessage);
            this.manager.callbackMap.remove("startLive");
        }

    }

    @Override
    public void onLiveReady() {
        StarLog.d("XHLiveManager", "onActorLeave ");
    }

    @Override
    public void onLiveLinkApplied(String channelID) {
        StarLog.e("XHLiveManager", "onError " + channelID);
        // Any call of this handler tears the live down; XHLiveManager$1$4 receives the channelID
        // after the leave.
        this.manager.leaveLive(new XHLiveManager$1$4(this, channelID));
    }

    @Override
    public void onLiveLinkAccepted(String rtmpUrl) {
        StarLog.d("XHLiveManager", "onPushRtmpOK " + rtmpUrl);
        // Completes a pending pushRtmp request with the reported URL; with nothing pending the
        // event is only logged.
        if (this.manager.callbackMap.containsKey("pushRtmp")) {
            ((IXHResultCallback)this.manager.callbackMap.get("pushRtmp")).success(rtmpUrl);
            this.manager.callbackMap.remove("pushRtmp");
        }

    }

    @Override
    public void onLiveLinkRejected(String rtmpUrl) {
        StarLog.d("XHLiveManager", "onPushRtmpFailed " + rtmpUrl);
        // A rejection with no pending pushRtmp request is treated as a stream error and passed
        // through onLiveLinkCancelled to onPushStreamError.
        if (this.manager.callbackMap.containsKey("pushRtmp")) {
            ((IXHResultCallback)this.manager.callbackMap.get("pushRtmp")).failed(rtmpUrl);
            this.manager.callbackMap.remove("pushRtmp");
        } else {
            this.onLiveLinkCancelled(rtmpUrl);
        }

    }

    @Override
    public void onLiveLinkStopped(String rtmpUrl) {
        StarLog.d("XHLiveManager", "onStopPushRtmpOK " + rtmpUrl);
        if (this.manager.callbackMap.containsKey("stopPushRtmp")) {
            ((IXHResultCallback)this.manager.callbackMap.get("stopPushRtmp")).success(rtmpUrl);
            this.manager.callbackMap.remove("stopPushRtmp");
        }

    }

    @Override
    public void onLiveLinkInvited(String rtmpUrl) {
        StarLog.d("XHLiveManager", "onStopPushRtmpFailed " + rtmpUrl);
        // This event fails a pending stopPushRtmp request, the counterpart of onLiveLinkStopped,
        // which completes it.
        if (this.manager.callbackMap.containsKey("stopPushRtmp")) {
            ((IXHResultCallback)this.manager.callbackMap.get("stopPushRtmp")).failed(rtmpUrl);
            this.manager.callbackMap.remove("stopPushRtmp");
        }

    }

    @Override
    public void onLiveLinkCancelled(String rtmpUrl) {
        StarLog.e("XHLiveManager", "onPushStreamError " + rtmpUrl);
        this.manager.liveManagerListener.onPushStreamError(rtmpUrl);
    }

    @Override
    public void onLiveUserJoined(String userID) {
        StarLog.d("XHLiveManager", "onJoinOK " + userID);
        // For an uploader, joining completes both startLive and changeToBroadcaster with the
        // userID, whichever is pending.
        if (this.manager.isUploader) {
            if (this.manager.callbackMap.containsKey("startLive")) {
                ((IXHResultCallback)this.manager.callbackMap.get("startLive")).success(userID);
                this.manager.callbackMap.remove("startLive");
            }

            if (this.manager.callbackMap.containsKey("changeToBroadcaster")) {
                ((IXHResultCallback)this.manager.callbackMap.get("changeToBroadcaster")).success(userID);
                this.manager.callbackMap.remove("changeToBroadcaster");
            }

            if (this.manager.isChanging.get()) {
                // While a role change is running, the local user ID goes into tmpList so the match
                // timer task XHLiveManager$3 keeps the local broadcaster when it drops actors
                // missing from that list.
                this.manager.tmpList.add(this.manager.core.getUserId());
            }

            // The local user is added as an actor under the core's default watch ID and announced
            // through onActorJoined.
            StarLiveUserInfo info = new StarLiveUserInfo();
            info.index = this.manager.core.getDefaultWatchId();
            info.userId = this.manager.core.getUserId();
            this.manager.liveUserInfos.add(info);
            this.manager.liveManagerListener.onActorJoined(this.manager.theLiveID, this.manager.core.getUserId());
        } else {
            // A viewer's result is the channel ID and chatroom ID joined as one string, the same
            // form as theLiveID built in onLiveResult.
            if (this.manager.callbackMap.containsKey("watchLive")) {
                ((IXHResultCallback)this.manager.callbackMap.get("watchLive")).success(this.manager.theChannelID + this.manager.theChatroomID);
                this.manager.callbackMap.remove("watchLive");
            }

            if (this.manager.callbackMap.containsKey("changeToAudience")) {
                ((IXHResultCallback)this.manager.callbackMap.get("changeToAudience")).success(this.manager.theChannelID + this.manager.theChatroomID);
                this.manager.callbackMap.remove("changeToAudience");
            }
        }

    }

    @Override
    public void onLiveInfo(JSONObject alluserInfo) {
        StarLog.d("XHLiveManager", "onAddUploader " + alluserInfo.toString());

        try {
            // The JSON must carry userId and upId; if either is missing a JSONException is printed
            // and the lists stay unchanged.
            String userId = alluserInfo.getString("userId");
            int index = alluserInfo.getInt("upId");
            // When needMatch is set, each reported uploader is added to tmpList and
            // startMatchTimer is called, so the later XHLiveManager$3 run keeps these users.
            if (this.manager.needMatch) {
                this.manager.tmpList.add(userId);
                this.manager.startMatchTimer();
            }

            // A user already in the list gets its stored player attached again, with true as the
            // third argument only for the first entry; no new entry or join event follows.
            for(int i = 0; i < this.manager.liveUserInfos.size(); ++i) {
                if (((StarLiveUserInfo)this.manager.liveUserInfos.get(i)).userId.equals(userId)) {
                    this.manager.attachPlayerView(userId, ((StarLiveUserInfo)this.manager.liveUserInfos.get(i)).player, i == 0);
                    return;
                }
            }

            // An unknown user is appended with upId as its index and announced through
            // onActorJoined.
            StarLiveUserInfo memberInfo = new StarLiveUserInfo();
            memberInfo.index = index;
            memberInfo.userId = userId;
            this.manager.liveUserInfos.add(memberInfo);
            this.manager.liveManagerListener.onActorJoined(this.manager.theLiveID, userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onLiveUserLeft(String errorMessage) {
        StarLog.e("XHLiveManager", "onJoinFailed " + errorMessage);
        // The error is kept in lastError and any role change is cancelled before leaving;
        // XHLiveManager$1$2 reports the message after teardown.
        this.manager.lastError = errorMessage;
        this.manager.isChanging.set(false);
        this.manager.leaveLive(new XHLiveManager$1$2(this, errorMessage));
    }

    @Override
    public void onLiveUpdate(JSONObject alluserInfo) {
        StarLog.d("XHLiveManager", "onRemoveUploader " + alluserInfo.toString());

        try {
            String userId = alluserInfo.getString("userId");
            int index = alluserInfo.getInt("upId");
            // The core drops the uploader first, by live index, userId and upId, before the local
            // list is updated.
            SelroBexCore.getInstance().liveRemoveUploader(BusinessIndexUtils.getIndex(this.manager.theLiveID), userId, index);

            // Entries whose userId matches are removed from liveUserInfos, and onActorLeft is then
            // called once for the user.
            for(int i = 0; i < this.manager.liveUserInfos.size(); ++i) {
                if (((StarLiveUserInfo)this.manager.liveUserInfos.get(i)).userId.equals(userId)) {
                    this.manager.liveUserInfos.remove(i);
                }
            }

            this.manager.liveManagerListener.onActorLeft(this.manager.theLiveID, userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onLiveStatus(int count) {
        StarLog.d("XHLiveManager", "onChannelClosed ");
        // The count is passed to onMembersUpdated unchanged.
        this.manager.liveManagerListener.onMembersUpdated(count);
    }

    @Override
    public void onLiveStarted() {
        StarLog.d("XHLiveManager", "onChannelClosed ");
        // Any call of this handler tears the live down; XHLiveManager$1$3 handles the result.
        this.manager.leaveLive(new XHLiveManager$1$3(this));
    }

    @Override
    public void onLiveStopped() {
        StarLog.d("XHLiveManager", "onNetworkBad ");
    }

    @Override
    public void onLiveData(byte[] data, String userId) {
        StarLog.d("XHLiveManager", "onRevRealtimeData " + data + userId);
        // The raw bytes and the sender's userId go to onReceiveRealtimeData unchanged.
        this.manager.liveManagerListener.onReceiveRealtimeData(data, userId);
    }

    @Override
    public void onLiveResult(boolean status, String namespaceOrErrorMessage) {
        StarLog.d("XHLiveManager", "createChannelComplete " + status + namespaceOrErrorMessage);
        // On success the message is the new channel ID, stored even when no createLive request is
        // pending. The live ID is channel ID plus chatroom ID as one string; for example "ch7" and
        // "room3" give "ch7room3", which is passed to the createLive callback.
        if (status) {
            this.manager.theChannelID = namespaceOrErrorMessage;
            if (!this.manager.callbackMap.containsKey("createLive")) {
                return;
            }

            IXHResultCallback callback = (IXHResultCallback)this.manager.callbackMap.get("createLive");
            this.manager.theLiveID = this.manager.theChannelID + this.manager.theChatroomID;
            callback.success(this.manager.theLiveID);
        } else {
            if (!this.manager.callbackMap.containsKey("createLive")) {
                return;
            }

            ((IXHResultCallback)this.manager.callbackMap.get("createLive")).failed(namespaceOrErrorMessage);
        }

        // Reached on both paths only when a createLive callback existed, so that callback is
        // answered once.
        this.manager.callbackMap.remove("createLive");
    }
}
