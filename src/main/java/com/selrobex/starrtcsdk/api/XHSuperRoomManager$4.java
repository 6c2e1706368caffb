/*
 * Video callback that binds a created player to an uploader: onCreated finds the first
 * liveUserInfos entry with the same userId, stores the player on it, adds the uploader to the core
 * with the entry's index, and sets that stream as big video when addToMatch is true and small
 * otherwise. If no entry matches nothing happens, and onError does nothing.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.core.BusinessIndexUtils;
import com.selrobex.starrtcsdk.core.live.StarLiveUserInfo;
import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;
import com.selrobex.starrtcsdk.core.player.StarPlayer;

class XHSuperRoomManager$4 implements IStarVideoCallback {
    final XHSuperRoomManager manager;
    final String userId;
    final StarPlayer player;
    final Boolean addToMatch;

    XHSuperRoomManager$4(XHSuperRoomManager manager, String userId, StarPlayer player, Boolean addToMatch) {
        this.manager = manager;
        this.userId = userId;
        this.player = player;
        this.addToMatch = addToMatch;
    }

    @Override
    public void onCreated() {
        // The loop returns at the first match, so a duplicated userId binds only its first entry.
        for (int i = 0; i < manager.liveUserInfos.size(); i++) {
            if (this.userId.equals(((StarLiveUserInfo) manager.liveUserInfos.get(i)).userId)) {
                ((StarLiveUserInfo) manager.liveUserInfos.get(i)).player = this.player;
                manager.core.liveAddUploader(BusinessIndexUtils.getIndex(manager.theLiveID),this.player, this.userId, ((StarLiveUserInfo) manager.liveUserInfos.get(i)).index);
                if (this.addToMatch) {
                    manager.core.setBigVideo(BusinessIndexUtils.getIndex(manager.theLiveID), ((StarLiveUserInfo) manager.liveUserInfos.get(i)).index);
                } else {
                    manager.core.setSmallVideo(BusinessIndexUtils.getIndex(manager.theLiveID), ((StarLiveUserInfo) manager.liveUserInfos.get(i)).index);
                }
                return;
            }
        }
    }

    @Override
    public void onError(int code) {

    }
}
