/*
 * Finishes attaching a member's player once the core reports that player created. It finds the
 * member in the manager's meetingUserInfos by userId and stores the player on that entry. It then
 * registers the player as an uploader for the meeting and sets that member's stream big or small
 * from the playVideo flag.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.core.BusinessIndexUtils;
import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;
import com.selrobex.starrtcsdk.core.player.StarPlayer;

class MeetingVideoCallback implements IStarVideoCallback {
    final XHMeetingManager manager;
    final String userId;
    final StarPlayer player;
    final Boolean playVideo;

    MeetingVideoCallback(XHMeetingManager manager, String userId, StarPlayer player, Boolean playVideo) {
        this.manager = manager;
        this.userId = userId;
        this.player = player;
        this.playVideo = playVideo;
    }

    @Override
    public void onCreated() {
        // The linear search stops at the first matching userId. If no member matches, nothing is
        // attached.
        for(int i = 0; i < this.manager.meetingUserInfos.size(); ++i) {
            if(this.userId.equals(this.manager.meetingUserInfos.get(i).userId)) {
                this.manager.meetingUserInfos.get(i).player = this.player;
                // The meeting ID is turned into a business index and passed with the player, the
                // userId and the member's stored index.
                this.manager.core.liveAddUploader(BusinessIndexUtils.getIndex(this.manager.theMeetingID), this.player, this.userId, this.manager.meetingUserInfos.get(i).index);
                // When playVideo is true, the member's index is set as the big video; when false,
                // as a small one.
                if(this.playVideo.booleanValue()) {
                    this.manager.core.setBigVideo(BusinessIndexUtils.getIndex(this.manager.theMeetingID), this.manager.meetingUserInfos.get(i).index);
                } else {
                    this.manager.core.setSmallVideo(BusinessIndexUtils.getIndex(this.manager.theMeetingID), this.manager.meetingUserInfos.get(i).index);
                }
                break;
            }
        }

    }

    @Override
    public void onError(int code) {
    }
}
