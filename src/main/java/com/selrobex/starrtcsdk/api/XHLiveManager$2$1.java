/*
 * Callback passed to leaveLive after a chatroom join fails. When the teardown succeeds, it fails
 * the pending startLive request for an uploader or the watchLive request for a viewer, using the
 * original join error, and removes that key. If no such request is pending, nothing happens. When
 * the teardown fails, both messages are only logged.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.utils.StarLog;

class XHLiveManager$2$1 implements IXHResultCallback {
    final XHLiveManager$2 chatroomListener;
    /**
     * The chatroom join error, kept so it can be passed on after teardown instead of the
     * teardown's own result.
     */
    final String errorMessage;

    XHLiveManager$2$1(XHLiveManager$2 chatroomListener, String errorMessage) {
        this.chatroomListener = chatroomListener;
        this.errorMessage = errorMessage;
    }

    @Override
    public void success(Object content) {
        String key;
        if (this.chatroomListener.manager.isUploader) {
            key = "startLive";
            if (!this.chatroomListener.manager.callbackMap.containsKey("startLive")) {
                return;
            }
        } else {
            key = "watchLive";
            if (!this.chatroomListener.manager.callbackMap.containsKey("watchLive")) {
                return;
            }
        }

        ((IXHResultCallback)this.chatroomListener.manager.callbackMap.get(key)).failed(this.errorMessage);
        this.chatroomListener.manager.callbackMap.remove(key);
    }

    @Override
    public void failed(String errMsg) {
        if (this.chatroomListener.manager.isUploader) {
            StarLog.e("XHLiveManager", "startLive chatroomJoinFailed " + errorMessage + "and stop failed " + errMsg);
        } else {
            StarLog.e("XHLiveManager", "watchLive chatroomJoinFailed " + errorMessage + "and stop failed " + errMsg);
        }

    }
}
