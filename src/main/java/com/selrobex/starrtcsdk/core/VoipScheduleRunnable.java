/*
 * The target ID comes from the core's shared scheduleInfo, while the JSON passed in becomes the
 * socket's schedule config.
 */
package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.utils.StarLog;

import org.json.JSONObject;

/**
 * Runs on its own thread once the VoIP server of an outgoing call is known: the socket takes the
 * server, the callee gets the invitation (1000 video, 1100 audio-only call) carrying the same
 * server, and the socket starts calling through that server.
 */
class VoipScheduleRunnable implements Runnable {
    final SocketEventRunnable owner;
    final JSONObject scheduleInfo;

    VoipScheduleRunnable(SocketEventRunnable owner, JSONObject scheduleInfo) {
        this.owner = owner;
        this.scheduleInfo = scheduleInfo;
    }

    @Override
    public void run() {
        SelroBexCore core = owner.callback.core;
        String targetId = core.scheduleInfo.scheduleTargetId;
        StarLog.d(core.logTag, "VoipSchedule " + targetId + " " + scheduleInfo);
        // This is set first so that doVoipCalling below goes through the same server named in the
        // invitation.
        core.socket.setScheduleConfig(scheduleInfo.toString());
        core.sendVoipMessage(targetId, core.callingFlag.get() ? 1100 : 1000, core.scheduleInfo);
        core.socket.doVoipCalling(targetId);
    }
}
