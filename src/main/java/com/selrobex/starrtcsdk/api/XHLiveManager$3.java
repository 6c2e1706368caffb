/*
 * Timer task that closes a matching window. It clears isChanging and needMatch, then compares the
 * actor list with the user IDs collected in tmpList. It removes each actor missing from that list
 * and reports it through onActorLeft. Finally it empties tmpList for the next window.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.core.live.StarLiveUserInfo;

import java.util.TimerTask;

class XHLiveManager$3 extends TimerTask {
    final XHLiveManager manager;

    XHLiveManager$3(XHLiveManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.isChanging.set(false);
        this.manager.needMatch = false;

        // remove every actor that is not listed in tmpList
        int j;
        // The loop runs backward so that removing entry i does not shift entries not yet visited;
        // for example actors [A, B, C] with tmpList [B] remove C, then A, and keep B.
        for(int i = this.manager.liveUserInfos.size() - 1; i >= 0; --i) {
            boolean isLeave = true;

            for(j = 0; j < this.manager.tmpList.size(); ++j) {
                if (((StarLiveUserInfo)this.manager.liveUserInfos.get(i)).userId.equals(this.manager.tmpList.get(j))) {
                    isLeave = false;
                    break;
                }
            }

            if (isLeave) {
                String userId = ((StarLiveUserInfo)this.manager.liveUserInfos.remove(i)).userId;
                this.manager.liveManagerListener.onActorLeft(this.manager.theLiveID, userId);
            }
        }

        this.manager.tmpList.clear();
    }
}
