/*
 * Result callback that reaches the live manager through the live listener's manager field: success
 * reports a fixed init error for the manager's current live ID to the app listener's onLiveError,
 * and failure only writes a debug log.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.utils.StarLog;

class XHLiveManager$1$1 implements IXHResultCallback {
    final XHLiveManager$1 liveListener;

    XHLiveManager$1$1(XHLiveManager$1 liveListener) {
        this.liveListener = liveListener;
    }

    @Override
    public void failed(String errMsg) {
        StarLog.d("XHLiveManager", "initComplete failed and stop failed " + errMsg);
    }

    @Override
    public void success(Object data) {
        liveListener.manager.liveManagerListener.onLiveError(this.liveListener.manager.theLiveID, "INIT LIVE ERROR ON CHAGE TO UPLOADER");
    }
}
