/*
 * A tick does anything only while the core has schedule info and a call is active. It sends 1100
 * when callingFlag is set and 1000 otherwise, the same choice VoipScheduleRunnable makes.
 */
package com.selrobex.starrtcsdk.core;

import java.util.TimerTask;

/**
 * While the VoIP server reports the call as pending (calling ack), the invitation is sent to the
 * callee again on each tick; the callee drops repeats of an invitation it has already seen.
 */
class VoipCallingTimerTask extends TimerTask {
    final SocketEventRunnable owner;

    VoipCallingTimerTask(SocketEventRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SelroBexCore core = owner.callback.core;
        if (core.scheduleInfo != null && SelroBexCore.callActive.get()) {
            core.sendVoipMessage(core.scheduleInfo.scheduleTargetId, core.callingFlag.get() ? 1100 : 1000, core.scheduleInfo);
        }
    }
}
