/*
 * Result callback handed to layDownMic when control code 2200 forces a step down; both outcomes
 * are ignored.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;

class XHSuperRoomManager$2$2 implements IXHResultCallback {
    final XHSuperRoomManager$2 outer;

    XHSuperRoomManager$2$2(XHSuperRoomManager$2 chatroomListener) {
        this.outer = chatroomListener;
    }

    @Override
    public void success(Object obj) {
    }

    @Override
    public void failed(String errMsg) {
    }
}
