package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.player.IStarVideoChangeCallback;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.player.texture_video.TextureVideoView;

class SelroBexCore$10 implements IStarVideoChangeCallback {
    final int w;
    final SelroBexCore core;
    final int h;
    final StarPlayer player;

    SelroBexCore$10(SelroBexCore selroBexCore, int i, int i2, StarPlayer starPlayer) {
        this.core = selroBexCore;
        this.w = i;
        this.h = i2;
        this.player = starPlayer;
    }

    @Override
    public void onChanged() {
        this.core.socket.updateSurface(this.w, this.h, ((TextureVideoView) this.player.videoView).getSurface());
    }
}
