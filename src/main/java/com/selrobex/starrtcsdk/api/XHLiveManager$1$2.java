package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.utils.StarLog;

class XHLiveManager$1$2 implements IXHResultCallback {
    final String val$channelID;
    final XHLiveManager$1 this$1;

    XHLiveManager$1$2(XHLiveManager$1 listener, String channelID) {
        this.this$1 = listener;
        this.val$channelID = channelID;
    }

    /**
     * A failed stop is only logged; the pending start or watch callback is kept.
     */
    @Override
    public void failed(String errMsg) {
        StringBuilder builder;
        String suffix;
        if (this.this$1.manager.isUploader) {
            builder = (new StringBuilder()).append("startLive onJoinFailed ").append(this.val$channelID);
            suffix = "and stop failed ";
        } else {
            builder = (new StringBuilder()).append("watchLive onJoinFailed ").append(this.val$channelID);
            suffix = "and stop failed";
        }

        StarLog.e("XHLiveManager", builder.append(suffix).append(errMsg).toString());
    }

    /**
     * A successful stop after a failed join hands the channel ID to the pending startLive or
     * watchLive callback. The callback is then removed, so it fires once; with none pending,
     * nothing happens.
     */
    @Override
    public void success(Object data) {
        String key;
        if (this.this$1.manager.isUploader) {
            key = "startLive";
            if (!this.this$1.manager.callbackMap.containsKey("startLive")) {
                return;
            }
        } else {
            key = "watchLive";
            if (!this.this$1.manager.callbackMap.containsKey("watchLive")) {
                return;
            }
        }

        ((IXHResultCallback)this.this$1.manager.callbackMap.get(key)).failed(this.val$channelID);
        this.this$1.manager.callbackMap.remove(key);
    }
}
