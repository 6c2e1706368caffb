/*
 * Video-change callback that, on every change, hands the player's current surface to the core's
 * socket, using the width and height fixed at construction.
 */
package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.player.IStarVideoChangeCallback;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.player.texture_video.TextureVideoView;

class SelroBexCore$10 implements IStarVideoChangeCallback {
    final int w;
    final SelroBexCore core;
    final int h;
    final StarPlayer player;

    SelroBexCore$10(SelroBexCore core, int w, int h, StarPlayer player) {
        this.core = core;
        this.w = w;
        this.h = h;
        this.player = player;
    }

    @Override
    public void onChanged() {
        // The cast assumes the player's videoView is a TextureVideoView. The surface is fetched
        // again on each change rather than cached.
        this.core.socket.updateSurface(this.w, this.h, ((TextureVideoView) this.player.videoView).getSurface());
    }
}
