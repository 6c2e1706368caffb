/*
 * When the player's view changes, it gives the socket the Surface of the player's TextureVideoView
 * as the updated render target for the captured stream and room. The videoView must be a
 * TextureVideoView, or the cast throws ClassCastException.
 */
package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.player.IStarVideoChangeCallback;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.player.texture_video.TextureVideoView;

class SelroBexCore$8 implements IStarVideoChangeCallback {
    final SelroBexCore this$0;
    final int val$RTCRoomID;
    final int val$streamType;
    final StarPlayer val$videoPlayer;

    SelroBexCore$8(final SelroBexCore this$0, final int val$streamType, final int val$RTCRoomID, final StarPlayer val$videoPlayer) {
        this.this$0 = this$0;
        this.val$streamType = val$streamType;
        this.val$RTCRoomID = val$RTCRoomID;
        this.val$videoPlayer = val$videoPlayer;
    }

    @Override
    public void onChanged() {
        this.this$0.socket.updateRenderTarget(this.val$streamType, this.val$RTCRoomID, ((TextureVideoView)this.val$videoPlayer.videoView).getSurface());
    }
}
