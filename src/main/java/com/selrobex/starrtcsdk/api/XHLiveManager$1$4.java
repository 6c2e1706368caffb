package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.utils.StarLog;

class XHLiveManager$1$4 implements IXHResultCallback {
    final String val$message;
    final XHLiveManager$1 this$1;

    XHLiveManager$1$4(XHLiveManager$1 listener, String message) {
        this.this$1 = listener;
        this.val$message = message;
    }

    @Override
    public void failed(String errMsg) {
        StarLog.e("XHLiveManager", "onError and stop failed " + errMsg);
    }

    /**
     * The stop succeeded, so the error message captured earlier is now passed to the listener.
     */
    @Override
    public void success(Object data) {
        this.this$1.manager.liveManagerListener.onLiveError(this.this$1.manager.theLiveID, this.val$message);
    }
}
