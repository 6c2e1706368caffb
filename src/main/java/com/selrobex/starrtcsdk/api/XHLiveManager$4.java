/*
 * Timer task that asks the core for the online member count of the chatroom held in theChatroomID
 * at the moment it runs.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.core.SelroBexCore;

import java.util.TimerTask;

class XHLiveManager$4 extends TimerTask{
    final XHLiveManager manager;

    XHLiveManager$4(XHLiveManager manager) {
        this.manager = manager;
    }


    @Override
    public void run() {
        SelroBexCore.getInstance().queryRoomOnlineNumber(this.manager.theChatroomID);
    }
}
