/*
 * When the player's view changes, it hands the new view to the socket as the updated render target
 * for the captured stream and room. The player's videoView must be a MediaGLSurfaceView, or the
 * cast throws ClassCastException. Note the argument order: stream type first, then room id.
 */
package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.player.IStarVideoChangeCallback;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.player.gl_video.MediaGLSurfaceView;

class SelroBexCore$7 implements IStarVideoChangeCallback {
    final SelroBexCore this$0;
    final int val$RTCRoomID;
    final int val$streamType;
    final StarPlayer val$videoPlayer;

    SelroBexCore$7(final SelroBexCore this$0, final int val$streamType, final int val$RTCRoomID, final StarPlayer val$videoPlayer) {
        this.this$0 = this$0;
        this.val$streamType = val$streamType;
        this.val$RTCRoomID = val$RTCRoomID;
        this.val$videoPlayer = val$videoPlayer;
    }

    @Override
    public void onChanged() {
        this.this$0.socket.updateRenderTarget(this.val$streamType, this.val$RTCRoomID, (MediaGLSurfaceView)this.val$videoPlayer.videoView);
    }
}
