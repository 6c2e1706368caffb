/*
 * Counts StarPlayer creation callbacks for a loopback test. Once the expected number of players
 * exist, it binds them under the loopback business index, builds a video-and-audio loopback pusher
 * and starts the loopback. All onCreated calls share the playersCreated counter. Any onError
 * aborts the test through stopLoopTest.
 */
package com.selrobex.starrtcsdk.core;

import android.app.Activity;

import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.core.pusher.XHCameraRecorder;
import com.selrobex.starrtcsdk.core.utils.StarLog;

class SelroBexCore$11 implements IStarVideoCallback {
    final int finalLoopbackIndex;
    final StarPlayer loopbackPlayer;
    final StarPlayer previewPlayer;
    final StarAudioConfig starAudioConfig;
    final SelroBexCore core;
    final int targetPlayers;
    final Activity activity;
    int playersCreated = 0;

    SelroBexCore$11(SelroBexCore core, int targetPlayers, StarPlayer loopbackPlayer, int finalLoopbackIndex, StarPlayer previewPlayer, Activity activity, StarAudioConfig starAudioConfig) {
        this.core = core;
        this.targetPlayers = targetPlayers;
        this.loopbackPlayer = loopbackPlayer;
        this.finalLoopbackIndex = finalLoopbackIndex;
        this.previewPlayer = previewPlayer;
        this.activity = activity;
        this.starAudioConfig = starAudioConfig;
    }

    @Override
    public void onCreated() {
        StarLog.d("", "StarPlayer " + this.playersCreated + " created!!!!!!!!!!!!!!!!!!!");
        this.playersCreated++;
        // Equality, not >=, means setup runs only on the call that reaches targetPlayers. With
        // targetPlayers 2 it runs on the second callback, and a target of 0 never triggers it.
        if (this.playersCreated == this.targetPlayers) {
            if (this.loopbackPlayer != null) {
                this.core.setVideoView(BusinessIndexUtils.getIndex("loopback"), this.finalLoopbackIndex, this.loopbackPlayer);
            }
            if (this.previewPlayer != null) {
                // The preview player always goes to preview slot 1 of the loopback index. The
                // loopback player uses the caller-supplied finalLoopbackIndex.
                this.core.setPreviewVideoView(BusinessIndexUtils.getIndex("loopback"), 1, this.previewPlayer);
            }
            this.core.applyGlobalSetting(XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO);
            // The new pusher is assigned to the shared core field loopbackPusher, replacing any
            // earlier one, before it is registered through setVideoPusher.
            this.core.loopbackPusher = new StarVideoPusher(this.activity, this.starAudioConfig, SelroBexCore.cropTypeEnum, "PUSHER_TYPE_LOOP", XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO, BusinessIndexUtils.getIndex("loopback"));
            this.core.setVideoPusher(this.core.loopbackPusher);
            this.core.loopbackPusher.setRecorder(new XHCameraRecorder());
            // The socket is prepared before the pusher starts, and the loopback is started only
            // after it; keep this order when editing the sequence.
            this.core.socket.prepareLoopback();
            this.core.loopbackPusher.start();
            this.core.socket.startLoopback();
        }
    }

    @Override
    public void onError(int errorCode) {
        StarLog.e("", "StarPlayer " + this.playersCreated + " Error!!!!!!!!!!!!!!!!!!!");
        // A single player error stops the whole loop test, however many players were already
        // created.
        this.core.stopLoopTest();
    }
}
