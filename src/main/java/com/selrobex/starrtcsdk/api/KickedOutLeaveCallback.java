/*
 * Waits for the result of leaving a meeting after this user was removed from its chatroom. A
 * successful leave is reported through onSelfKicked, and a failed one is only logged.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.utils.StarLog;

class KickedOutLeaveCallback implements IXHResultCallback {
    final MeetingChatroomListener outerListener;

    KickedOutLeaveCallback(MeetingChatroomListener outerListener) {
        this.outerListener = outerListener;
    }

    public void failed(String reason) {
        StarLog.e(XHMeetingManager.TAG, "chatroomKickedOut and stop failed " + reason);
    }

    public void success(Object result) {
        this.outerListener.manager.meetingManagerListener.onSelfKicked();
    }
}
