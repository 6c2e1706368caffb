/*
 * Callback passed to leaveLive after a chatroom error: once the leave succeeds, the stored error
 * goes to onLiveError with the current live ID, and a failed leave is only logged.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.utils.StarLog;

class XHLiveManager$2$2 implements IXHResultCallback {
    final XHLiveManager$2 chatroomListener;
    final String errorMessage;

    XHLiveManager$2$2(XHLiveManager$2 chatroomListener, String errorMessage) {
        this.chatroomListener = chatroomListener;
        this.errorMessage = errorMessage;
    }

    @Override
    public void success(Object content) {
        this.chatroomListener.manager.liveManagerListener.onLiveError(this.chatroomListener.manager.theLiveID, errorMessage);
    }

    @Override
    public void failed(String errMsg) {
        StarLog.e("XHLiveManager", "chatRoomErr and stop failed " + errMsg);
    }
}
