/*
 * Periodic task that asks the core for the online member count of the current chatroom. Once the
 * chatroom ID is null it cancels its Timer and itself and nulls both fields, so later runs stop
 * and a new timer can be created.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import java.util.TimerTask;

class XHSuperRoomManager$5 extends TimerTask {
    final XHSuperRoomManager outer;

    XHSuperRoomManager$5(XHSuperRoomManager manager) {
        this.outer = manager;
    }

    @Override
    public void run() {
        StarLog.d("XHSuperRoomManager", "onLineTimer start!");
        if (this.outer.theChatroomID == null) {
            this.outer.onLineTimer.cancel();
            this.outer.onLineTimerTask.cancel();
            this.outer.onLineTimer = null;
            this.outer.onLineTimerTask = null;
            return;
        }
        SelroBexCore.getInstance().queryRoomOnlineNumber(this.outer.theChatroomID);
    }
}
