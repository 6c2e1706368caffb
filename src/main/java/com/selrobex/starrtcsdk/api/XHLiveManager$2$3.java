/*
 * Used when the local user is kicked from the chatroom: after a successful leave the listener gets
 * onSelfKicked, and a failed leave is only logged.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.utils.StarLog;

class XHLiveManager$2$3 implements IXHResultCallback {
    final XHLiveManager$2 chatroomListener;

    XHLiveManager$2$3(XHLiveManager$2 chatroomListener) {
        this.chatroomListener = chatroomListener;
    }

    @Override
    public void success(Object content) {
        this.chatroomListener.manager.liveManagerListener.onSelfKicked();
    }

    @Override
    public void failed(String errMsg) {
        StarLog.e("XHLiveManager", "chatroomKickedOut failed " + errMsg);
    }
}
