/*
 * Timer task that ends a matching round: each liveUserInfos entry whose userId was not collected
 * into tmpList is removed and reported through onActorLeft, then tmpList is emptied and needMatch
 * cleared so new reports are no longer collected.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.core.live.StarLiveUserInfo;

import java.util.TimerTask;

class XHSuperRoomManager$3 extends TimerTask {
    final XHSuperRoomManager outer;

    XHSuperRoomManager$3(XHSuperRoomManager manager) {
        this.outer = manager;
    }

    @Override
    public void run() {
        // actors not reported again while matching are treated as having left
        if (this.outer.liveUserInfos.size() > 0) {
            // Walks backwards so removing index i doesn't shift entries still to be checked; with
            // users a, b, c and tmpList holding only b, c is removed first, then a.
            for (int i = this.outer.liveUserInfos.size() - 1; i >= 0; i--) {
                boolean isRemove = true;
                for (int j = 0; j < this.outer.tmpList.size(); j++) {
                    if (((StarLiveUserInfo) this.outer.liveUserInfos.get(i)).userId.equals(this.outer.tmpList.get(j))) {
                        isRemove = false;
                        break;
                    }
                }
                if (isRemove) {
                    String tmpUserId = ((StarLiveUserInfo) this.outer.liveUserInfos.remove(i)).userId;
                    this.outer.superRoomManagerListener.onActorLeft(this.outer.theLiveID, tmpUserId);
                }
            }
        }
        this.outer.tmpList.clear();
        this.outer.needMatch = false;
    }
}
