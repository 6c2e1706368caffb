/*
 * A one-shot callback that XHSuperRoomManager$1 builds with the channel error captured. Only
 * success acts, clearing the room IDs and failing the pending join; failed does nothing.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;

/**
 * Reports a failed channel connection of a join once the chatroom has been left: the pending
 * joinSuperRoom callback fails with the channel's error.
 */
class XHSuperRoomManager$1$1 implements IXHResultCallback {
    final XHSuperRoomManager$1 outer;
    final String error;

    XHSuperRoomManager$1$1(XHSuperRoomManager$1 listener, String error) {
        this.outer = listener;
        this.error = error;
    }

    @Override
    public void success(Object data) {
        // remove rather than get, so the join callback fires at most once and a later join does
        // not find a stale entry.
        IXHResultCallback join = (IXHResultCallback) this.outer.outer.callbackMap.remove("joinSuperRoom");
        this.outer.outer.theChatroomID = null;
        this.outer.outer.theChannelID = null;
        if (join != null) {
            join.failed(error);
        }
    }

    @Override
    public void failed(String errMsg) {
    }
}
