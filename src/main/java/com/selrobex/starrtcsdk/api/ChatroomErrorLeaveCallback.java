/*
 * Waits for the result of leaving a meeting after a chatroom error. A successful leave reports the
 * stored error to the meeting listener. A failed leave is only logged with both reasons.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.utils.StarLog;

class ChatroomErrorLeaveCallback implements IXHResultCallback {
    final MeetingChatroomListener outerListener;
    final String error;

    ChatroomErrorLeaveCallback(MeetingChatroomListener outerListener, String error) {
        this.outerListener = outerListener;
        this.error = error;
    }

    public void failed(String reason) {
        StarLog.e(XHMeetingManager.TAG, "chatRoomErr " + this.error + " and stop failed " + reason);
    }

    public void success(Object result) {
        // The meeting ID is read when the leave succeeds, not when the leave was requested.
        this.outerListener.manager.meetingManagerListener.onMeetingError(this.outerListener.manager.theMeetingID, this.error);
    }
}
