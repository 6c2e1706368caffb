/*
 * Watches the creation of up to two StarPlayer views for a peer-to-peer call. Once the expected
 * number of players has reported creation, it binds the first player as the preview view and the
 * second as the remote view on the core. It then tells the core's voipP2PListener that the call is
 * available. A player error instead reports the call as unavailable. Listener calls go through the
 * core's callbackHandler when one is set, and are made directly on the callback thread otherwise.
 */
package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.utils.StarLog;

class SelroBexCore$3 implements IStarVideoCallback {
    final SelroBexCore this$0;
    final int val$mStreamsCount;
    final StarPlayer val$player0;
    final int val$streamType0;
    final StarPlayer val$player1;
    /**
     * Number of onCreated calls seen so far. It starts at 0 and is compared against
     * val$mStreamsCount.
     */
    int count = 0;

    SelroBexCore$3(final SelroBexCore this$0, final int val$mStreamsCount, final StarPlayer val$player0, final int val$streamType0, final StarPlayer val$player1) {
        this.this$0 = this$0;
        this.val$mStreamsCount = val$mStreamsCount;
        this.val$player0 = val$player0;
        this.val$streamType0 = val$streamType0;
        this.val$player1 = val$player1;
    }

    @Override
    public void onCreated() {
        // The log prints count before the increment, so the first creation logs as player 0.
        StarLog.d("", "StarPlayer " + this.count + " created!!!!!!!!!!!!!!!!!!!");
        ++this.count;
        // Worked example: with val$mStreamsCount 2, the first call makes count 1 and does nothing,
        // the second makes it 2 and binds the views, and a third would make it 3 and do nothing.
        // With val$mStreamsCount 0, every call binds.
        if (this.count == this.val$mStreamsCount || this.val$mStreamsCount == 0) {
            if (this.val$player0 != null) {
                this.this$0.setPreviewVideoView(this.val$streamType0, 1, this.val$player0);
            }
            if (this.val$player1 != null) {
                // Both players are bound with the same val$streamType0. The preview uses 1 as its
                // second argument and the remote view uses 0.
                this.this$0.setVideoView(this.val$streamType0, 0, this.val$player1);
            }
            if (this.this$0.voipP2PListener != null) {
                if (this.this$0.callbackHandler != null) {
                    this.this$0.callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            this$0.voipP2PListener.onVoipAvailable(true);
                        }
                    });
                }
                else {
                    this.this$0.voipP2PListener.onVoipAvailable(true);
                }
            }
        }
    }

    @Override
    public void onError(final int errorCode) {
        // Errors are not counted. Every error reports the call as unavailable, even after a
        // successful setup.
        StarLog.d("", "StarPlayer " + this.count + " Error!!!!!!!!!!!!!!!!!!!");
        if (this.this$0.voipP2PListener != null) {
            if (this.this$0.callbackHandler != null) {
                this.this$0.callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        this$0.voipP2PListener.onVoipAvailable(false);
                    }
                });
            }
            else {
                this.this$0.voipP2PListener.onVoipAvailable(false);
            }
        }
    }
}
