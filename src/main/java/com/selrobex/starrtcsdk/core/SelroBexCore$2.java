/*
 * Waits until the VoIP players have been created, then binds the optional local preview to slot 1
 * and the remote view to slot 0 of the given index, and reports success to voipListener. A player
 * error reports failure instead. Results are posted to callbackHandler when one exists; otherwise
 * they are delivered on the calling thread.
 */
package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.utils.StarLog;

class SelroBexCore$2 implements IStarVideoCallback {
    int playersCreated = 0;
    final int index;
    final StarPlayer player1;
    final StarPlayer player2;
    final int targetPlayers;
    final SelroBexCore core;

    SelroBexCore$2(SelroBexCore core, int targetPlayers, StarPlayer player1, int index, StarPlayer player2) {
        this.core = core;
        this.targetPlayers = targetPlayers;
        this.player1 = player1;
        this.index = index;
        this.player2 = player2;
    }

    @Override
    public void onCreated() {
        StarLog.d("", "StarPlayer " + this.playersCreated + " created!!!!!!!!!!!!!!!!!!!");
        this.playersCreated++;
        // A targetPlayers of 0 makes every callback run the setup, while a nonzero target runs it
        // once, when the count reaches the target. For example, with a target of 2 it runs on the
        // second call.
        if (this.playersCreated == this.targetPlayers || this.targetPlayers == 0) {
            if (this.player1 != null) {
                this.core.setPreviewVideoView(this.index, 1, this.player1);
            }
            if (this.player2 != null) {
                this.core.setVideoView(this.index, 0, this.player2);
            }
            // Views are bound even when no listener is registered; only the notification is
            // skipped.
            if (this.core.voipListener == null) {
                return;
            }
            if (this.core.callbackHandler != null) {
                this.core.callbackHandler.post(new SelroBexCore$2$1(this));
            } else {
                this.core.voipListener.onResult(Boolean.valueOf(true));
            }
        }
    }

    @Override
    public void onError(int val) {
        StarLog.d("", "StarPlayer " + this.playersCreated + " Error!!!!!!!!!!!!!!!!!!!");
        if (this.core.voipListener == null) {
            return;
        }
        if (this.core.callbackHandler != null) {
            this.core.callbackHandler.post(new SelroBexCore$2$2(this));
        } else {
            this.core.voipListener.onResult(Boolean.valueOf(false));
        }
    }
}
