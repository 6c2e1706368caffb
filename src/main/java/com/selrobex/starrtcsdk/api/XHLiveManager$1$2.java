/*
 * Result callback holding an error message, reached through the live listener's manager field. On
 * success it hands that message to the caller's pending startLive or watchLive callback, chosen by
 * the manager's current role; on failure it only logs.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.utils.StarLog;

class XHLiveManager$1$2 implements IXHResultCallback {
    final String errorMessage;
    final XHLiveManager$1 liveListener;

    XHLiveManager$1$2(XHLiveManager$1 liveListener, String errorMessage) {
        this.liveListener = liveListener;
        this.errorMessage = errorMessage;
    }

    @Override
    public void failed(String errMsg) {
        StringBuilder builder;
        String suffix;
        // The role is read when failed runs, not when this callback was built.
        if (this.liveListener.manager.isUploader) {
            builder = (new StringBuilder()).append("startLive onJoinFailed ").append(this.errorMessage);
            suffix = "and stop failed ";
        } else {
            builder = (new StringBuilder()).append("watchLive onJoinFailed ").append(this.errorMessage);
            suffix = "and stop failed";
        }

        StarLog.e("XHLiveManager", builder.append(suffix).append(errMsg).toString());
    }

    @Override
    public void success(Object data) {
        String key;
        if (this.liveListener.manager.isUploader) {
            key = "startLive";
            // With no entry under the role's key there is no caller to notify, so it returns.
            if (!this.liveListener.manager.callbackMap.containsKey("startLive")) {
                return;
            }
        } else {
            key = "watchLive";
            if (!this.liveListener.manager.callbackMap.containsKey("watchLive")) {
                return;
            }
        }

        ((IXHResultCallback)this.liveListener.manager.callbackMap.get(key)).failed(this.errorMessage);
        // Removing the entry after notifying means a second success finds nothing and returns
        // early.
        this.liveListener.manager.callbackMap.remove(key);
    }
}
