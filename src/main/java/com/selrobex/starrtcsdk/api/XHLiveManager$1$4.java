/*
 * Result callback holding a message: success passes that message, with the manager's live ID read
 * at call time rather than when the callback was built, to the app listener's onLiveError; failure
 * only logs.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.utils.StarLog;

class XHLiveManager$1$4 implements IXHResultCallback {
    final String message;
    final XHLiveManager$1 liveListener;

    XHLiveManager$1$4(XHLiveManager$1 liveListener, String message) {
        this.liveListener = liveListener;
        this.message = message;
    }

    @Override
    public void failed(String errMsg) {
        StarLog.e("XHLiveManager", "onError and stop failed " + errMsg);
    }

    @Override
    public void success(Object data) {
        this.liveListener.manager.liveManagerListener.onLiveError(this.liveListener.manager.theLiveID, this.message);
    }
}
