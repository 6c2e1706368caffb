package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.utils.StarLog;

class XHLiveManager$1$1 implements IXHResultCallback {
    final XHLiveManager$1 this$1;

    /**
     * Result of a stop started after an init failure during a switch to uploader.
     */
    XHLiveManager$1$1(XHLiveManager$1 listener) {
        this.this$1 = listener;
    }

    @Override
    public void failed(String errMsg) {
        StarLog.d("XHLiveManager", "initComplete failed and stop failed " + errMsg);
    }

    @Override
    public void success(Object data) {
        // Needs a listener registered through addListener().
        this$1.manager.liveManagerListener.onLiveError(this.this$1.manager.theLiveID, "INIT LIVE ERROR ON CHAGE TO UPLOADER");
    }
}
