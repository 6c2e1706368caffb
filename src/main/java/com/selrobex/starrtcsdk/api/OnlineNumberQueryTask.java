/*
 * On each timer run, asks the core singleton for the online count of the manager's chatroom. It
 * reads theChatroomID at run time, so it follows the current room.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.core.SelroBexCore;

import java.util.TimerTask;

class OnlineNumberQueryTask extends TimerTask {
    final XHMeetingManager manager;

    OnlineNumberQueryTask(XHMeetingManager manager) {
        this.manager = manager;
    }

    public void run() {
        SelroBexCore.getInstance().queryRoomOnlineNumber(this.manager.theChatroomID);
    }
}
