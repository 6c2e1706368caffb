/*
 * Result callback reached through the live listener's manager field: success reports the current
 * live ID with the message "Closed" to the app listener's onLiveError, and failure only logs the
 * error.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.utils.StarLog;

class XHLiveManager$1$3 implements IXHResultCallback {
    final XHLiveManager$1 liveListener;

    XHLiveManager$1$3(XHLiveManager$1 liveListener) {
        this.liveListener = liveListener;
    }

    @Override
    public void failed(String errMsg) {
        StarLog.e("XHLiveManager", "channel closed and stop failed " + errMsg);
    }

    @Override
    public void success(Object data) {
        liveListener.manager.liveManagerListener.onLiveError(this.liveListener.manager.theLiveID, "Closed");
    }
}
