/*
 * Preview-only start-up. It counts player creation callbacks until targetPlayers, binds the
 * optional preview player to slot 1 of the preview business index, then builds a video-only
 * preview pusher with a camera recorder and starts it. Unlike the loopback callbacks, it makes no
 * socket calls. A player error stops the preview pusher.
 */
package com.selrobex.starrtcsdk.core;

import android.content.Context;

import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.core.pusher.XHCameraRecorder;
import com.selrobex.starrtcsdk.core.utils.StarLog;

class SelroBexCore$13 implements IStarVideoCallback {
    final Context context;
    final StarPlayer previewPlayer;
    final StarAudioConfig starAudioConfig;
    final int targetPlayers;
    final SelroBexCore core;
    int playersCreated = 0;

    SelroBexCore$13(SelroBexCore core, int targetPlayers, StarPlayer previewPlayer, Context context, StarAudioConfig starAudioConfig) {
        this.core = core;
        this.targetPlayers = targetPlayers;
        this.previewPlayer = previewPlayer;
        this.context = context;
        this.starAudioConfig = starAudioConfig;
    }

    @Override
    public void onCreated() {
        StarLog.d("", "StarPlayer " + this.playersCreated + " created!!!!!!!!!!!!!!!!!!!");
        this.playersCreated++;
        if (this.playersCreated == this.targetPlayers) {
            if (this.previewPlayer != null) {
                this.core.setPreviewVideoView(BusinessIndexUtils.getIndex("preview"), 1, this.previewPlayer);
            }
            // The application context is passed rather than the caller's context, and the media
            // type is video only.
            this.core.previewPusher = new StarVideoPusher(this.context.getApplicationContext(), this.starAudioConfig, SelroBexCore.cropTypeEnum, "PUSHER_TYPE_PREVIEW", XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_ONLY, BusinessIndexUtils.getIndex("preview"));
            this.core.setVideoPusher(this.core.previewPusher);
            this.core.previewPusher.setRecorder(new XHCameraRecorder());
            this.core.previewPusher.start();
        }
    }

    @Override
    public void onError(int errorCode) {
        StarLog.e("", "StarPlayer " + this.playersCreated + " Error!!!!!!!!!!!!!!!!!!!");
        // Runs on every error, regardless of how many players were created so far.
        this.core.stopPreviewPusher();
    }
}
