/*
 * Player callback created for one user. When the player view is ready it finds the first actor
 * entry with that userId and stores the player on it. It then registers the player with the core
 * under the entry's index. It marks that index as the big video when isUpload is true and as the
 * small video otherwise. If no entry matches, nothing happens, and errors are ignored.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.core.BusinessIndexUtils;
import com.selrobex.starrtcsdk.core.live.StarLiveUserInfo;
import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;
import com.selrobex.starrtcsdk.core.player.StarPlayer;

class XHLiveManager$5 implements IStarVideoCallback {
    final XHLiveManager manager;
    final String userId;
    final StarPlayer player;
    final Boolean isUpload;

    XHLiveManager$5(XHLiveManager manager, String userId, StarPlayer player, Boolean isUpload) {
        this.manager = manager;
        this.userId = userId;
        this.player = player;
        this.isUpload = isUpload;
    }

    @Override
    public void onCreated() {
        // Only the first matching entry is used; the loop breaks after it, so a duplicate userId
        // never gets the player.
        for(int i = 0; i < this.manager.liveUserInfos.size(); ++i) {
            if (this.userId.equals(((StarLiveUserInfo)this.manager.liveUserInfos.get(i)).userId)) {
                ((StarLiveUserInfo)this.manager.liveUserInfos.get(i)).player = this.player;
                this.manager.core.liveAddUploader(BusinessIndexUtils.getIndex(this.manager.theLiveID), this.player, this.userId, ((StarLiveUserInfo)this.manager.liveUserInfos.get(i)).index);
                if (this.isUpload) {
                    this.manager.core.setBigVideo(BusinessIndexUtils.getIndex(this.manager.theLiveID), ((StarLiveUserInfo)this.manager.liveUserInfos.get(i)).index);
                } else {
                    this.manager.core.setSmallVideo(BusinessIndexUtils.getIndex(this.manager.theLiveID), ((StarLiveUserInfo)this.manager.liveUserInfos.get(i)).index);
                }
                break;
            }
        }

    }

    @Override
    public void onError(int errorType) {
    }
}
