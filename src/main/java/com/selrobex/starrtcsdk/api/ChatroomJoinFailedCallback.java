/*
 * Relays the outcome of a stop request that follows a failed chatroom join. When the stop
 * succeeds, the stored reason goes to the pending joinMeeting callback. When the stop fails, the
 * failure is only logged.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.utils.StarLog;

class ChatroomJoinFailedCallback implements IXHResultCallback {

    final MeetingChatroomListener owner;
    /**
     * The message passed to the pending join callback's failed method once the stop succeeds.
     */
    final String reason;

    ChatroomJoinFailedCallback(MeetingChatroomListener owner, String reason){
        this.owner = owner;
        this.reason = reason;
    }

    @Override
    public void success(Object userSources) {
        if (owner.manager.callbackMap.containsKey("joinMeeting")) {
            ((IXHResultCallback) owner.manager.callbackMap.get("joinMeeting")).failed(reason);
            owner.manager.callbackMap.remove("joinMeeting");
        }
    }

    @Override
    public void failed(String errMsg) {
        StarLog.e(XHMeetingManager.TAG, "chatroomJoinFailed " + reason + " and stop failed " + errMsg);
    }
}
