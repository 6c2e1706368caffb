/*
 * Binds a newly created StarPlayer into the core once its view exists. A streamType of -1 selects
 * the local preview path with a fixed second argument of 1. Any other streamType attaches the
 * player as a remote view for that room and stream. Creation errors are ignored, so a failed
 * player is never bound.
 */
package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;
import com.selrobex.starrtcsdk.core.player.StarPlayer;

class SelroBexCore$6 implements IStarVideoCallback {
    final SelroBexCore this$0;
    final int val$RTCRoomID;
    final int val$streamType;
    final StarPlayer val$videoPlayer;

    SelroBexCore$6(final SelroBexCore this$0, final int val$streamType, final int val$RTCRoomID, final StarPlayer val$videoPlayer) {
        this.this$0 = this$0;
        this.val$streamType = val$streamType;
        this.val$RTCRoomID = val$RTCRoomID;
        this.val$videoPlayer = val$videoPlayer;
    }

    @Override
    public void onCreated() {
        if (this.val$streamType == -1) {
            this.this$0.setPreviewVideoView(this.val$RTCRoomID, 1, this.val$videoPlayer);
        }
        else {
            this.this$0.setVideoView(this.val$RTCRoomID, this.val$streamType, this.val$videoPlayer);
        }
    }

    @Override
    public void onError(final int n) {
    }
}
