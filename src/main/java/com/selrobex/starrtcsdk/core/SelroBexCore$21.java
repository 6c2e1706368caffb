/*
 * Stops an active VoIP session after a half-second pause. It stops and releases the pusher's
 * stream on the socket, closes the far VoIP side, drops the remote and preview players keyed by
 * the pusher's level, and clears voipPusher.
 */
package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.utils.StarLog;

class SelroBexCore$21 implements Runnable {
    final SelroBexCore core;

    SelroBexCore$21(SelroBexCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Teardown is skipped when voipPusher is already null, but the stop-OK line is logged
        // either way.
        if (this.core.voipPusher != null) {
            this.core.socket.stopStream(1, this.core.voipPusher.getLevel());
            this.core.socket.interface_closeFarVoip();
            this.core.remotePlayers.remove(Integer.valueOf(this.core.voipPusher.getLevel()));
            this.core.previewPlayers.remove(Integer.valueOf(this.core.voipPusher.getLevel()));
            this.core.socket.releaseStream(this.core.voipPusher.getLevel());
            this.core.voipPusher.stop();
            this.core.voipPusher = null;
        }
        StarLog.d(this.core.logTag, "STAR_EVENT_VOIP_STOP_OK livePusher stop");
    }
}
