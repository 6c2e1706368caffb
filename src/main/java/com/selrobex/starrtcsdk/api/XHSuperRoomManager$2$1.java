/*
 * Callback passed to leaveSuperRoom when this user is kicked from the chatroom: once the leave
 * succeeds the listener is told through onSelfKicked, while a failed leave is only logged.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.utils.StarLog;

class XHSuperRoomManager$2$1 implements IXHResultCallback {
    final XHSuperRoomManager$2 outer;

    XHSuperRoomManager$2$1(XHSuperRoomManager$2 chatroomListener) {
        this.outer = chatroomListener;
    }

    @Override
    public void success(Object obj) {
        this.outer.outer.superRoomManagerListener.onSelfKicked();
    }

    @Override
    public void failed(String errMsg) {
        StarLog.e("XHSuperRoomManager", "chatroomKickedOut failed " + errMsg);
    }
}
