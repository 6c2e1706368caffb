/*
 * Delivers one socket event to whatever listeners and pending callbacks the shared core currently
 * holds, and is run once per event as a Runnable. The first cases answer one-shot request
 * callbacks and clear them. Every other event falls to the default branch, which tries each
 * listener group in turn (one-to-one messages, groups, VoIP, P2P, live, echo, chatrooms, user
 * status), so one event can reach several groups. The core object, its player maps and the timer
 * fields on the callback are state shared with the rest of the SDK, and several branches change
 * them as well as notifying listeners.
 */
package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.live.StarLiveUserInfo;
import com.selrobex.starrtcsdk.core.utils.StarLog;
import com.selrobex.starrtcsdk.socket.StarErrorCode;
import com.selrobex.starrtcsdk.socket.StarScheduleInfo;

import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SocketEventRunnable implements Runnable {
    /**
     * Source of all shared state: every branch reaches the core through callback.core, and the
     * VoIP branches use this object's timer and timerTask fields.
     */
    final SelroBexCore.StarSocketCallback callback;
    /**
     * Event name matched by the switches in run; names not listed anywhere are ignored without
     * error.
     */
    final String event;
    /**
     * Payload type depends on the event: a String, boxed Integer, JSONObject, JSONArray,
     * StarScheduleInfo or XHIMMessage. Each branch casts it directly, so a payload of another type
     * throws ClassCastException, and a null payload where an int is unboxed throws
     * NullPointerException.
     */
    final Object payload;

    /**
     * Only stores the three values. All the work happens later, when run is executed on whatever
     * thread or executor the caller uses.
     */
    SocketEventRunnable(SelroBexCore.StarSocketCallback callback, String event, Object payload) {
        super();
        this.callback = callback;
        this.event = event;
        this.payload = payload;
    }

    @Override
    public void run() {
        // The outer cases answer single pending requests; an event matched here never reaches the
        // listener blocks in the default branch.
        switch (event) {
            case "SOCK_GET_ALIVE_USER_NUM_SUCCESS":
                // The callback is used at most once: it is cleared after this event whether or not
                // it was set, so a second reply to the same request finds null and is dropped.
                if(callback.core.onlineNumCallback!=null){
                    callback.core.onlineNumCallback.success(payload);
                }
                callback.core.onlineNumCallback =null;
                break;
            // payload.toString() is used here instead of a cast, so any payload type is accepted,
            // but a null payload throws NullPointerException.
            case "SOCK_GET_ALIVE_USER_LIST_FAILED":
                if(callback.core.roomCallback !=null){
                    callback.core.roomCallback.failed(payload.toString());
                }
                callback.core.roomCallback =null;
                break;
            case "SOCK_GET_ALIVE_USER_LIST_SUCCESS":
                if(callback.core.roomCallback !=null){
                    callback.core.roomCallback.success(payload);
                }
                callback.core.roomCallback =null;
                break;
            // The payload is a JSON string with comma-separated lists. Only userDefineDataList
            // reaches the callback. For example {"userDefineDataList":"a,b"} yields ["a","b"]; an
            // empty string yields a one-element array holding "", because split keeps a single
            // empty element.
            case "STAR_CHATROOM_EVENT_QUERY_ALL_LIST_OK":
                if(callback.core.queryCallback !=null){
                    // Any missing key throws JSONException, so the callback gets failed with the
                    // parser message instead of success, and is still cleared below.
                    try {
                        JSONObject obj = new JSONObject((String) payload);
                        String[] roomIds = obj.getString("roomIdList").split(",");
                        String[] creatorList = obj.getString("creatorList").split(",");
                        String[] userDefineDataList = obj.getString("userDefineDataList").split(",");
                        callback.core.queryCallback.success(userDefineDataList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.core.queryCallback.failed(e.getMessage());
                    }
                }
                callback.core.queryCallback =null;
                break;
            // The failure, save and delete cases below follow the same pattern: report through the
            // pending callback if present, then clear it so it fires at most once.
            case "STAR_CHATROOM_EVENT_QUERY_ALL_LIST_FAILED":
                if(callback.core.queryCallback !=null){
                    callback.core.queryCallback.failed((String) payload);
                }
                callback.core.queryCallback =null;
                break;
            case "STAR_CHATROOM_EVENT_SAVE_TO_LIST_OK":
                if(callback.core.saveCallback !=null){
                    callback.core.saveCallback.success(payload);
                }
                callback.core.saveCallback =null;
                break;
            case "STAR_CHATROOM_EVENT_SAVE_TO_LIST_FAILED":
                if(callback.core.saveCallback !=null){
                    callback.core.saveCallback.failed((String) payload);
                }
                callback.core.saveCallback =null;
                break;
            case "STAR_CHATROOM_EVENT_DELETE_FROM_LIST_OK":
                if(callback.core.deleteCallback !=null){
                    callback.core.deleteCallback.success(payload);
                }
                callback.core.deleteCallback =null;
                break;
            case "STAR_CHATROOM_EVENT_DELETE_FROM_LIST_FAILED":
                if(callback.core.deleteCallback !=null){
                    callback.core.deleteCallback.failed((String) payload);
                }
                callback.core.deleteCallback =null;
                break;
            // Each listener group below is checked on its own, with no else between blocks, so one
            // event can be delivered to several groups; for example, a video resize is handled by
            // the VoIP block and by the live code.
            default:
                // Shared between the VoIP and P2P blocks; -1 means no event in the current block
                // matched.
                int event_type = -1;
                // The send result is an int status code; the payload must be a boxed Integer.
                if(callback.core.c2cListener !=null){
                    if(event.equals("SOCK_SEND_MSG_SUCESS")) {
                        callback.core.c2cListener.onC2CStatus((int) payload);
                    }
                    else if(event.equals("SOCK_SEND_MSG_FAILED")) {
                        callback.core.c2cListener.onC2CError((int) payload);
                    }
                }
                if(callback.core.groupListener!=null){
                    // Success events pass the payload string through unchanged, while every
                    // failure event first maps its payload string through
                    // StarErrorCode.getErrorCode before calling the listener.
                    switch (event){
                        case "SOCK_CREATE_GROUP_SUCCESS":
                            callback.core.groupListener.onGroupJoined((String) payload);
                            break;
                        case "SOCK_CREATE_GROUP_FAILED":
                            callback.core.groupListener.onGroupLeft(StarErrorCode.getErrorCode((String) payload));
                            break;
                        case "SOCK_SET_PUSH_MODE_SUCCESS":
                            callback.core.groupListener.onGroupOwnerChanged((String) payload);
                            break;
                        case "SOCK_SET_PUSH_MODE_FAILED":
                            callback.core.groupListener.onGroupApplyReceived(StarErrorCode.getErrorCode((String) payload));
                            break;
                        case "SOCK_ADDUSER_TO_GROUP_SUCCESS":
                            callback.core.groupListener.onGroupMemberRemoved((String) payload);
                            break;
                        case "SOCK_ADDUSER_TO_GROUP_FAILED":
                            callback.core.groupListener.onGroupNameChanged(StarErrorCode.getErrorCode((String) payload));
                            break;
                        case "SOCK_DELUSER_TO_GROUP_SUCCESS":
                            callback.core.groupListener.onGroupNoticeChanged((String) payload);
                            break;
                        case "SOCK_DELUSER_TO_GROUP_FAILED":
                            callback.core.groupListener.onGroupAdminChanged(StarErrorCode.getErrorCode((String) payload));
                            break;
                        case "SOCK_DELETE_GROUP_SUCCESS":
                            callback.core.groupListener.onGroupDissolved((String) payload);
                            break;
                        case "SOCK_DELETE_GROUP_FAILED":
                            callback.core.groupListener.onGroupMemberAdded(StarErrorCode.getErrorCode((String) payload));
                            break;
                        // The two send-message outcomes carry an int code rather than a string, so
                        // the payload here must be an Integer.
                        case "SOCK_SEND_GROUP_MSG_SUCESS":
                            callback.core.groupListener.onGroupStatus((int) payload);
                            break;
                        case "SOCK_SEND_GROUP_MSG_FAILED":
                            callback.core.groupListener.onGroupError((int) payload);
                            break;
                        // The list query passes a JSONArray and the member query a JSONObject, so
                        // these payloads are not strings.
                        case "SOCK_QUERY_GROUP_LIST_SUCCESS":
                            callback.core.groupListener.onGroupMembers((JSONArray) payload);
                            break;
                        case "SOCK_QUERY_GROUP_LIST_FAILED":
                            callback.core.groupListener.onGroupMuted((String) payload);
                            break;
                        case "SOCK_QUERY_GROUP_MEMBER_LIST_SUCCESS":
                            callback.core.groupListener.onGroupInfo((JSONObject) payload);
                            break;
                        case "SOCK_QUERY_GROUP_MEMBER_LIST_FAILED":
                            callback.core.groupListener.onGroupUnmuted((String) payload);
                            break;
                    }
                }
                if (callback.core.voipListener != null) {
                    // The event name is first mapped to a small int and then switched on, so the
                    // actions below are chosen by the mapped code 0 to 10.
                    switch (event) {
                        case "STAR_EVENT_VOIP_SCHEDULE_OK":
                            event_type = 0;
                            break;
                        case "STAR_EVENT_VOIP_CALLING_ACK":
                            event_type = 1;
                            break;
                        case "STAR_EVENT_VOIP_CALLING_FAIL":
                            event_type = 2;
                            break;
                        case "STAR_EVENT_VOIP_RESPONSE_FAIL":
                            event_type = 3;
                            break;
                        case "STAR_EVENT_VOIP_CALLING_OK":
                            event_type = 4;
                            break;
                        case "STAR_EVENT_VOIP_RESPONSE_OK":
                            event_type = 5;
                            break;
                        case "STARVIDEO_EVENT_VIDEO_RESIZE":
                            event_type = 6;
                            break;
                        case "STAR_EVENT_VOIP_ERROR":
                            event_type = 7;
                            break;
                        case "STAR_EVENT_VOIP_STOP_OK":
                            event_type = 8;
                            break;
                        case "STARVIDEO_EVENT_VOIP_GET_REALTIME_DATA":
                            event_type = 9;
                            break;
                        case "STAR_EVENT_VOIP_TRANS_STATE":
                            event_type = 10;
                            break;
                    }
                    switch (event_type) {
                        case 0:
                            // The schedule info is kept on the core, so other code reading
                            // core.scheduleInfo sees this server entry.
                            callback.core.scheduleInfo = (StarScheduleInfo) payload;
                            JSONObject scheduleInfo = new JSONObject();
                            // If a put fails, the exception is printed and the thread below still
                            // starts with whatever keys were already added.
                            try {
                                scheduleInfo.put("VoIP_protocal_type", callback.core.scheduleInfo.scheduleType);
                                scheduleInfo.put("VoIP_server_IP", callback.core.scheduleInfo.scheduleServer);
                                scheduleInfo.put("VoIP_server_Port", callback.core.scheduleInfo.schedulePort);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The schedule work runs on a new thread, so this runnable does not
                            // wait for it.
                            new Thread(new VoipScheduleRunnable(this, scheduleInfo)).start();
                            break;
                        case 1:
                            // Existing timers are cancelled first so that a repeated
                            // acknowledgement leaves one timer running, not several.
                            callback.cancelTimers();
                            callback.timer = new Timer();
                            callback.timerTask = new VoipCallingTimerTask(this);
                            // The task first runs at once (delay 0) and then every 3000 ms, until
                            // a later event calls cancelTimers: calling-fail, calling-ok, error or
                            // stop.
                            callback.timer.schedule(callback.timerTask, 0l, 3000l);
                            break;
                        case 2:
                            callback.cancelTimers();
                            callback.core.voipListener.onVoipCallee(StarErrorCode.getErrorCode((String) payload));
                            break;
                        // The response-failure path does not cancel the timers; only codes 1, 2,
                        // 4, 7 and 8 touch them.
                        case 3:
                            callback.core.voipListener.onVoipBusy(StarErrorCode.getErrorCode((String) payload));
                            break;
                        case 4:
                            callback.cancelTimers();
                            callback.core.voipListener.onVoipCallerChanged((String) payload);
                            // Media capture starts only when a pusher was set up; without one the
                            // listener is still notified but nothing is recorded.
                            if (callback.core.voipPusher != null) {
                                callback.core.voipPusher.start();
                                callback.core.socket.startAudioRecorder2();
                            }
                            break;
                        case 5:
                            callback.core.voipListener.onVoipHangup((String) payload);
                            if (callback.core.voipPusher != null) {
                                callback.core.voipPusher.start();
                                callback.core.socket.startAudioRecorder2();
                            }
                            break;
                        case 6:
                            // Resize routing: if the sender id equals the default watch id, isBig
                            // picks the remote map and otherwise the preview map; any other id
                            // uses callPlayers. For example, upId equal to the watch id, isBig
                            // true and oId 3 resizes remotePlayers.get(3).
                            try {
                                int oId = ((JSONObject) payload).getInt("oId");
                                int upId = ((JSONObject) payload).getInt("upId");
                                int videoWidth = ((JSONObject) payload).getInt("videoWidth");
                                int videoHeight = ((JSONObject) payload).getInt("videoHeight");
                                // oId is boxed to Integer for the map lookups, so the maps must be
                                // keyed by Integer for a match.
                                if (upId == callback.core.getDefaultWatchId()) {
                                    if (((JSONObject) payload).getBoolean("isBig")) {
                                        if (callback.core.remotePlayers.containsKey(oId)) {
                                            // Both containsKey and a null check are needed because
                                            // a key can exist with a null player; either way the
                                            // resize is skipped silently.
                                            if (callback.core.remotePlayers.get(oId) != null) {
                                                callback.core.remotePlayers.get(oId).setVideoSize(videoWidth, videoHeight);
                                            }
                                        }
                                    } else {
                                        if (callback.core.previewPlayers.containsKey(oId)) {
                                            if (callback.core.previewPlayers.get(oId) != null) {
                                                callback.core.previewPlayers.get(oId).setVideoSize(videoWidth, videoHeight);
                                            }
                                        }
                                    }
                                } else {
                                    if (callback.core.callPlayers.containsKey(oId)) {
                                        if (callback.core.callPlayers.get(oId) != null) {
                                            callback.core.callPlayers.get(oId).setVideoSize(videoWidth, videoHeight);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 7:
                            callback.cancelTimers();
                            callback.core.voipListener.onVoipCancel(StarErrorCode.getErrorCode((String) payload));
                            break;
                        case 8:
                            callback.cancelTimers();
                            // The payload is checked for null before unboxing; only codes 0 and 1
                            // send message 1002 to the current peer and report a cancel with a
                            // fixed text. Other codes skip straight to the teardown below.
                            if (payload != null && ((int) payload == 0 || (int) payload == 1)) {
                                callback.core.sendVoipMessage(callback.core.peerId, 1002, null);
                                callback.core.voipListener.onVoipCancel("无人接听");
                            }
                            StarLog.d(callback.core.logTag, "STAR_EVENT_VOIP_STOP_OK livePusher stop");
                            // The pusher is stopped using its own level; without a pusher the
                            // teardown goes on to the state reset.
                            if (callback.core.voipPusher != null) {
                                callback.core.stopVoipPusher(callback.core.voipPusher.getLevel(), false, callback.core.voipPusher);
                            }
                            StarLog.d(callback.core.logTag, "STAR_EVENT_VOIP_STOP_OK Codec stop");
                            // The listener sees onStopped before the call state is reset.
                            // callActive is static on SelroBexCore, so clearing it affects every
                            // instance, while callingFlag and peerId belong to this core.
                            callback.core.voipListener.onVoipError("");
                            SelroBexCore.callActive.set(false);
                            callback.core.callingFlag.set(false);
                            callback.core.peerId = "";
                            break;
                        case 9:
                            try {
                                // The data is accepted only when the stated length matches the
                                // array length. For example, a 320-byte array with dataLength 320
                                // is delivered, while dataLength 0 or 319 drops it silently.
                                byte[] data = (byte[]) ((JSONObject) payload).get("data");
                                int len = ((JSONObject) payload).getInt("dataLength");
                                if (data != null && len > 0 && data.length == len) {
                                    callback.core.voipListener.onVoipData(data);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 10:
                            // The transfer state arrives as an Integer code and is passed straight
                            // to the listener.
                            callback.core.voipListener.onVoipStatus((int) payload);
                            break;
                    }
                }
                if (callback.core.voipP2PListener != null) {
                    // The reset is needed because the VoIP block above may have set event_type.
                    // For example, STAR_EVENT_VOIP_SCHEDULE_OK maps to 0, which this switch would
                    // otherwise treat as a P2P connect.
                    event_type = -1;
                    switch (event) {
                        case "STAR_EVENT_VOIP_P2P_CONNECT_OK":
                            event_type = 0;
                            break;
                        case "STAR_EVENT_VOIP_P2P_CONNECT_FAIL":
                            event_type = 1;
                            break;
                        case "STAR_EVENT_VOIP_P2P_CONNECT_ERROR":
                            event_type = 2;
                            break;
                    }
                    switch (event_type) {
                        case 0:
                            // The flag is set before data transfer starts, so that call already
                            // sees the connected state.
                            callback.core.p2pConnected = true;
                            callback.core.startTransVoipData();
                            // The field is read again before each call, so a listener cleared by
                            // another thread in the meantime is not called.
                            if (callback.core.voipP2PListener != null) {
                                callback.core.voipP2PListener.onCallStarted();
                            }
                            break;
                        case 1:
                            // A failed or broken connection clears the flag before the listener is
                            // told, so the listener sees the disconnected state.
                            callback.core.p2pConnected = false;
                            if (callback.core.voipP2PListener != null) {
                                callback.core.voipP2PListener.onCallCancelled();
                            }
                            break;
                        case 2:
                            callback.core.p2pConnected = false;
                            if (callback.core.voipP2PListener != null) {
                                callback.core.voipP2PListener.onCallError((String) payload);
                            }
                            break;
                    }
                }
                if (callback.core.liveListeners != null) {
                    // Resize for live views: the default watch id goes to the remote or preview
                    // map as in the VoIP branch; any other id is looked up as a stream oId in
                    // liveUserInfos, and every user in that list whose index equals upId is
                    // resized.
                    if (event == "STARVIDEO_EVENT_VIDEO_RESIZE") {
                        JSONObject params = (JSONObject) payload;
                        try {
                            int oId = ((JSONObject) payload).getInt("oId");
                            int upId = params.getInt("upId");
                            int videoWidth = params.getInt("videoWidth");
                            int videoHeight = params.getInt("videoHeight");
                            if (upId == callback.core.getDefaultWatchId()) {
                                if (params.getBoolean("isBig")) {
                                    if (callback.core.remotePlayers.containsKey(oId)) {
                                        if (callback.core.remotePlayers.get(oId) != null) {
                                            callback.core.remotePlayers.get(oId).setVideoSize(videoWidth, videoHeight);
                                        }
                                    }
                                } else {
                                    if (callback.core.previewPlayers.containsKey(oId)) {
                                        if (callback.core.previewPlayers.get(oId) != null) {
                                            callback.core.previewPlayers.get(oId).setVideoSize(videoWidth, videoHeight);
                                        }
                                    }
                                }
                            } else {
                                if (callback.core.liveUserInfos.containsKey(oId)) {
                                    if (callback.core.liveUserInfos.get(oId) != null) {
                                        // For example, oId 5 with upId 2 resizes each entry of
                                        // liveUserInfos.get(5) whose index is 2.
                                        List<StarLiveUserInfo> tmpUserList = callback.core.liveUserInfos.get(oId);
                                        for (StarLiveUserInfo userInfo : tmpUserList) {
                                            if (userInfo.index == upId) {
                                                userInfo.player.setVideoSize(videoWidth, videoHeight);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Each registered live listener gets the event in registration order; the loop
                    // reads size() on each pass, so the list is read live.
                    for (int i = 0; i < callback.core.liveListeners.size(); i++) {
                        // This switch handles source (uploader) events and the next one handles
                        // download (VDN) events. The names in the two switches differ, so at most
                        // one case runs for a given event.
                        switch (event) {
                            case "STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_OK":
                                callback.core.liveListeners.get(i).onLiveResult(true, (String) payload);
                                break;
                            case "STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_FAILE":
                                callback.core.liveListeners.get(i).onLiveResult(false, (String) payload);
                                break;
                            case "STARLIVE_EVENT_LIVE_APPLY_UPLOAD_OK":
                                callback.core.liveListeners.get(i).onLiveUserJoined((String) payload);
                                // This sits inside the per-listener loop, so with several
                                // listeners the pusher start and recorder start run once for each
                                // of them.
                                if (callback.core.videoPusher == null) {
                                } else {
                                    callback.core.videoPusher.start();
                                    callback.core.socket.startAudioRecorder2();
                                }
                                break;
                            case "STARLIVE_EVENT_LIVE_APPLY_UPLOAD_FAILED":
                                callback.core.liveListeners.get(i).onLiveUserLeft((String) payload);
                                break;
                            case "STARLIVE_EVENT_LIVE_SRC_ERROR":
                                callback.core.liveListeners.get(i).onLiveLinkApplied(StarErrorCode.getErrorCode((String) payload));
                                break;
                            case "STARLIVE_EVENT_LIVE_GET_ONLINE_NUMBER":
                                callback.core.liveListeners.get(i).onLiveStatus((int) payload);
                                break;
                            case "STARLIVE_EVENT_LIVE_ADD_UPLOADER":
                                callback.core.liveListeners.get(i).onLiveInfo((JSONObject) payload);
                                break;
                            case "STARLIVE_EVENT_LIVE_REMOVE_UPLOADER":
                                callback.core.liveListeners.get(i).onLiveUpdate((JSONObject) payload);
                                break;
                            case "STARLIVE_EVENT_LIVE_SRC_STOP_OK":
                                // Teardown is keyed by the pusher level, which is read before the
                                // field is nulled. The first listener pass does the teardown;
                                // later passes find videoPusher null and only report code 1.
                                if (callback.core.videoPusher == null) {
                                } else {
                                    callback.core.peerStreamMap.remove(Integer.valueOf(callback.core.videoPusher.getLevel()));
                                    callback.core.liveUserInfos.remove(Integer.valueOf(callback.core.videoPusher.getLevel()));
                                    callback.core.downloadConfigs.remove(Integer.valueOf(callback.core.videoPusher.getLevel()));
                                    // The download config is reset through setDownloadConfig after
                                    // the old map entries are removed and before the view and
                                    // pusher are stopped.
                                    callback.core.setDownloadConfig(1, callback.core.videoPusher.getLevel());
                                    callback.core.stopVideoView(callback.core.videoPusher.getLevel());
                                    callback.core.videoPusher.stop();
                                    callback.core.videoPusher = null;
                                }
                                callback.core.liveListeners.get(i).onLiveCode(1);
                                break;
                            case "STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_OK":
                                callback.core.liveListeners.get(i).onLiveLinkAccepted((String) payload);
                                break;
                            case "STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_FAILED":
                                callback.core.liveListeners.get(i).onLiveLinkRejected((String) payload);
                                break;
                            case "STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_OK":
                                callback.core.liveListeners.get(i).onLiveLinkStopped((String) payload);
                                break;
                            case "STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_FAILED":
                                callback.core.liveListeners.get(i).onLiveLinkInvited((String) payload);
                                break;
                            // The same length check as the VoIP data path applies, and upId is
                            // read as a string and passed to the listener with the data.
                            case "STARVIDEO_EVENT_SRC_GET_REALTIME_DATA":
                                try {
                                    byte[] data = (byte[]) ((JSONObject) payload).get("data");
                                    int len = ((JSONObject) payload).getInt("dataLength");
                                    String upId = ((JSONObject) payload).getString("upId");
                                    if (data != null && len > 0 && data.length == len) {
                                        callback.core.liveListeners.get(i).onLiveData(data, upId);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            // This event is matched but takes no action.
                            case "STARLIVE_EVENT_STREAM_DOWNLOAD_CONFIG_OK":
                                break;
                        }
                        switch (event) {
                            case "STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_OK":
                                callback.core.liveListeners.get(i).onLiveUserJoined((String) payload);
                                break;
                            case "STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_FAILED":
                                callback.core.liveListeners.get(i).onLiveUserLeft(StarErrorCode.getErrorCode((String) payload));
                                break;
                            case "STARLIVE_EVENT_LIVE_VDN_ERROR":
                                callback.core.liveListeners.get(i).onLiveLinkApplied(StarErrorCode.getErrorCode((String) payload));
                                break;
                            case "STARLIVE_EVENT_LIVE_VDN_GET_ONLINE_NUMBER":
                                callback.core.liveListeners.get(i).onLiveStatus((int) payload);
                                break;
                            // Stopping the download side clears all user infos and download
                            // configs, not one level, and reports code 0, while source stop
                            // reports 1.
                            case "STARLIVE_EVENT_LIVE_VDN_STOP_OK":
                                callback.core.liveUserInfos.clear();
                                callback.core.downloadConfigs.clear();
                                callback.core.liveListeners.get(i).onLiveCode(0);
                                break;
                            case "STARLIVE_EVENT_LIVE_VDN_NETWORK_BAD":
                                callback.core.liveListeners.get(i).onLiveStopped();
                                break;
                            case "STARLIVE_EVENT_LIVE_VDN_CHANNEL_LEAVE":
                                callback.core.liveListeners.get(i).onLiveReady();
                                break;
                            case "STARLIVE_EVENT_LIVE_VDN_CHANNEL_CLOSED":
                                callback.core.liveListeners.get(i).onLiveStarted();
                                break;
                            // Same checks as the source data case: data must be non-null, the
                            // length positive and equal to dataLength, or the frame is dropped.
                            case "STARVIDEO_EVENT_VDN_GET_REALTIME_DATA":
                                try {
                                    byte[] data = (byte[]) ((JSONObject) payload).get("data");
                                    int len = ((JSONObject) payload).getInt("dataLength");
                                    String upId = ((JSONObject) payload).getString("upId");
                                    if (data != null && len > 0 && data.length == len) {
                                        callback.core.liveListeners.get(i).onLiveData(data, upId);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                }
                // This only resizes players. No live listener method is called.
                if (callback.core.liveListeners != null) {
                    // This block runs after the listener loop and uses the same routing as the
                    // resize above, without any listener callback.
                    if (event.equals("STARVIDEO_EVENT_VIDEO_RESIZE")) {
                        try {
                            int oId = ((JSONObject) payload).getInt("oId");
                            int upId = ((JSONObject) payload).getInt("upId");
                            int videoWidth = ((JSONObject) payload).getInt("videoWidth");
                            int videoHeight = ((JSONObject) payload).getInt("videoHeight");
                            if (upId == callback.core.getDefaultWatchId()) {
                                if (((JSONObject) payload).getBoolean("isBig")) {
                                    if (callback.core.remotePlayers.containsKey(oId)) {
                                        if (callback.core.remotePlayers.get(oId) != null) {
                                            callback.core.remotePlayers.get(oId).setVideoSize(videoWidth, videoHeight);
                                        }
                                    }
                                } else {
                                    if (callback.core.previewPlayers.containsKey(oId)) {
                                        if (callback.core.previewPlayers.get(oId) != null) {
                                            callback.core.previewPlayers.get(oId).setVideoSize(videoWidth, videoHeight);
                                        }
                                    }
                                }
                            } else {
                                if (callback.core.liveUserInfos.containsKey(oId)) {
                                    if (callback.core.liveUserInfos.get(oId) != null) {
                                        List<StarLiveUserInfo> tmpUserList = callback.core.liveUserInfos.get(oId);
                                        for (StarLiveUserInfo userInfo : tmpUserList) {
                                            if (userInfo.index == upId) {
                                                userInfo.player.setVideoSize(videoWidth, videoHeight);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Only the echo-finish event is mapped; payload.toString() requires a non-null
                // payload.
                if (callback.core.starCallback != null) {
                    int event_code = -1;
                    switch (event) {
                        case "STAR_VOIP_ECHO_FIN":
                            event_code = 0;
                            break;
                    }
                    switch (event_code) {
                        case 0:
                            callback.core.starCallback.onResult(true, "data", payload.toString());
                            break;
                    }
                }
                if (callback.core.chatroomListeners != null) {
                    // Chatroom payloads are mostly "id:number" strings split on the colon. For
                    // example "room42:15" gives id "room42" and count 15. A missing colon throws
                    // ArrayIndexOutOfBoundsException and a non-numeric part throws
                    // NumberFormatException; neither is caught here.
                    for (int i = 0; i < callback.core.chatroomListeners.size(); i++) {
                        switch (event) {
                            case "STAR_CHATROOM_EVENT_CREATE_OK":
                                String[] strOk = payload.toString().split(":");
                                callback.core.chatroomListeners.get(i).onChatroomUserCount(strOk[0], Integer.parseInt(strOk[1]));
                                break;
                            case "STAR_CHATROOM_EVENT_JION_OK":
                                String[] strJoinOk = payload.toString().split(":");
                                callback.core.chatroomListeners.get(i).onChatroomUserMute(strJoinOk[0], Integer.parseInt(strJoinOk[1]));
                                break;
                            case "STAR_CHATROOM_EVENT_CREATE_FAILED":
                                callback.core.chatroomListeners.get(i).onChatroomUserJoin(payload.toString());
                                break;
                            // The second part is an error string mapped through
                            // StarErrorCode.getErrorCode rather than parsed as a number.
                            case "STAR_CHATROOM_EVENT_JOIN_FAILED":
                                String[] strJoinFail = payload.toString().split(":");
                                callback.core.chatroomListeners.get(i).onChatroomUserUpdate(strJoinFail[0], StarErrorCode.getErrorCode(strJoinFail[1]));
                                break;
                            case "STAR_CHATROOM_EVENT_ERROR":
                                callback.core.chatroomListeners.get(i).onChatroomUserLeave(StarErrorCode.getErrorCode(payload.toString()));
                                break;
                            case "STAR_CHATROOM_EVENT_STOP_OK":
                                callback.core.chatroomListeners.get(i).onChatroomLeft();
                                break;
                            case "STAR_CHATROOM_EVENT_SELF_BANNED":
                                callback.core.chatroomListeners.get(i).onChatroomCode((int) payload);
                                break;
                            case "STAR_CHATROOM_EVENT_SELF_KICKED":
                                callback.core.chatroomListeners.get(i).onChatroomKicked();
                                break;
                            case "STAR_CHATROOM_EVENT_DELETE_OK":
                                callback.core.chatroomListeners.get(i).onChatroomUserBan(payload.toString());
                                break;
                            case "STAR_CHATROOM_EVENT_DELETE_FAILED":
                                String[] strDelFail = payload.toString().split(":");
                                callback.core.chatroomListeners.get(i).onChatroomUserNotice(strDelFail[0], StarErrorCode.getErrorCode(strDelFail[1]));
                                break;
                            case "STAR_CHATROOM_EVENT_BAN_USER_OK":
                                String[] strBanUserOk = payload.toString().split(":");
                                callback.core.chatroomListeners.get(i).onChatroomUserLevel(strBanUserOk[0], Integer.parseInt(strBanUserOk[1]));
                                break;
                            case "STAR_CHATROOM_EVENT_BAN_USER_FAILED":
                                String[] strBanUserFail = payload.toString().split(":");
                                // This payload needs three colon-separated parts: id, an integer
                                // and an error string. For example "room42:600:x" passes "room42",
                                // 600 and the mapped error for "x".
                                callback.core.chatroomListeners.get(i).onChatroomUserEvent(strBanUserFail[0], Integer.parseInt(strBanUserFail[1]), StarErrorCode.getErrorCode(strBanUserFail[2]));
                                break;
                            case "STAR_CHATROOM_EVENT_KICK_OUT_OK":
                                callback.core.chatroomListeners.get(i).onChatroomUserRemoved(payload.toString());
                                break;
                            case "STAR_CHATROOM_EVENT_KICK_OUT_FAILED":
                                String[] strKickOutFail = payload.toString().split(":");
                                callback.core.chatroomListeners.get(i).onChatroomAttrChanged(strKickOutFail[0], StarErrorCode.getErrorCode(strKickOutFail[1]));
                                break;
                            // Message events carry an XHIMMessage object, not a string, so the
                            // payload is cast directly.
                            case "STAR_CHATROOM_EVENT_REV_MSG":
                                callback.core.chatroomListeners.get(i).onChatroomMessage((XHIMMessage) payload);
                                break;
                            case "STAR_CHATROOM_EVENT_REV_PRIVATE_MSG":
                                callback.core.chatroomListeners.get(i).onChatroomMessageSent((XHIMMessage) payload);
                                break;
                            case "STAR_CHATROOM_EVENT_GET_ONLINE_NUMBER":
                                String[] strGetOnlineNum = payload.toString().split(":");
                                callback.core.chatroomListeners.get(i).onChatroomUserState(strGetOnlineNum[0], Integer.parseInt(strGetOnlineNum[1]));
                                break;
                            case "STAR_CHATROOM_EVENT_SEND_MSG_NO_FEE":
                                callback.core.chatroomListeners.get(i).onChatroomJoined();
                                break;
                            case "STAR_CHATROOM_EVENT_SEND_MSG_OK":
                                // Send results carry an Integer code, so these payloads must not
                                // be null.
                                callback.core.chatroomListeners.get(i).onChatroomStatus((int) payload);
                                break;
                            case "STAR_CHATROOM_EVENT_SEND_MSG_FAILED":
                                callback.core.chatroomListeners.get(i).onChatroomError((int) payload);
                                break;
                        }
                    }
                }
                if (callback.core.userStatusListener != null) {
                    switch (event) {
                        // Only the online and offline events change loggedIn, and they set it
                        // before notifying the listener; the other status events leave it as it
                        // is.
                        case "SOCK_CONN_IS_ONLINE":
                            callback.core.loggedIn = true;
                            callback.core.userStatusListener.onUserLoginFailed();
                            break;
                        case "SOCK_CONN_IS_OFFLINE":
                            callback.core.loggedIn = false;
                            callback.core.userStatusListener.onUserLoggedOut();
                            break;
                        case "SOCK_SOCKET_DISCONNECT":
                            callback.core.userStatusListener.onUserKicked();
                            break;
                        case "SOCK_AGENT_LOGIN_SUCCESS":
                            callback.core.userStatusListener.onUserOnline();
                            break;
                        case "SOCK_AGENT_LOGIN_FAILED":
                            // Only the login failure maps its payload through StarErrorCode; the
                            // other status events send no payload to the listener.
                            callback.core.userStatusListener.onUserStatusChanged(StarErrorCode.getErrorCode((String) payload));
                            break;
                        case "SOCK_DUPLICATE_LOGIN":
                            callback.core.userStatusListener.onUserOffline();
                            break;
                        case "SOCK_FATAL_ERROR":
                            callback.core.userStatusListener.onUserTokenExpired();
                            break;
                    }
                }
        }
    }
}
