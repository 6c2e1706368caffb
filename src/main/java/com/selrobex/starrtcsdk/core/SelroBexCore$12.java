/*
 * Runs the same counted start-up as the single-view loopback callback, but for up to four players.
 * Two remote views go to finalLoopbackIndex and index3, and two preview views go to slots 1 and 0,
 * all under the loopback business index. When the counter reaches targetPlayers, it binds
 * whichever players are non-null and applies the global video-and-audio setting. It then creates
 * the loop pusher and starts it between the socket's prepareLoopback and startLoopback calls.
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

class SelroBexCore$12 implements IStarVideoCallback {
    final int index3;
    final int finalLoopbackIndex;
    final StarPlayer player1;
    final StarPlayer player2;
    final StarPlayer player3;
    final StarPlayer player4;
    final StarAudioConfig starAudioConfig;
    final SelroBexCore core;
    final int targetPlayers;
    final Activity activity;
    int playersCreated = 0;

    SelroBexCore$12(SelroBexCore core, int targetPlayers, StarPlayer player1, int finalLoopbackIndex, StarPlayer player2, int index3, StarPlayer player3, StarPlayer player4, Activity activity, StarAudioConfig starAudioConfig) {
        this.core = core;
        this.targetPlayers = targetPlayers;
        this.player1 = player1;
        this.finalLoopbackIndex = finalLoopbackIndex;
        this.player2 = player2;
        this.index3 = index3;
        this.player3 = player3;
        this.player4 = player4;
        this.activity = activity;
        this.starAudioConfig = starAudioConfig;
    }

    @Override
    public void onCreated() {
        StarLog.d("", "StarPlayer " + this.playersCreated + " created!!!!!!!!!!!!!!!!!!!");
        this.playersCreated++;
        // targetPlayers is compared with the number of callbacks, not with the number of non-null
        // players. With a target of 3, the third onCreated binds whichever of the four players are
        // non-null.
        if (this.playersCreated == this.targetPlayers) {
            if (this.player1 != null) {
                this.core.setVideoView(BusinessIndexUtils.getIndex("loopback"), this.finalLoopbackIndex, this.player1);
            }
            if (this.player2 != null) {
                this.core.setVideoView(BusinessIndexUtils.getIndex("loopback"), this.index3, this.player2);
            }
            if (this.player3 != null) {
                this.core.setPreviewVideoView(BusinessIndexUtils.getIndex("loopback"), 1, this.player3);
            }
            if (this.player4 != null) {
                this.core.setPreviewVideoView(BusinessIndexUtils.getIndex("loopback"), 0, this.player4);
            }
            // The global media setting is applied before the pusher is constructed and started,
            // and the socket calls below keep their order around start.
            this.core.applyGlobalSetting(XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO);
            this.core.loopbackPusher = new StarVideoPusher(this.activity, this.starAudioConfig, SelroBexCore.cropTypeEnum, "PUSHER_TYPE_LOOP", XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO, BusinessIndexUtils.getIndex("loopback"));
            this.core.setVideoPusher(this.core.loopbackPusher);
            // The camera recorder is attached after registration and before start is called.
            this.core.loopbackPusher.setRecorder(new XHCameraRecorder());
            this.core.socket.prepareLoopback();
            this.core.loopbackPusher.start();
            this.core.socket.startLoopback();
        }
    }

    @Override
    public void onError(int errorCode) {
        StarLog.e("", "StarPlayer " + this.playersCreated + " Error!!!!!!!!!!!!!!!!!!!");
        // Any one player failing tears down the whole test through stopLoopTest.
        this.core.stopLoopTest();
    }
}
