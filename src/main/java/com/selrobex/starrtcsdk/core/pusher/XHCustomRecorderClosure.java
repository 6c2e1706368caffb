/*
 * Timer task that logs the custom recorder's fillCount and fpsCount and then resets both to zero,
 * so each log line covers one timer period.
 */
package com.selrobex.starrtcsdk.core.pusher;

import com.selrobex.starrtcsdk.core.utils.StarLog;

import java.util.TimerTask;

class XHCustomRecorderClosure extends TimerTask {
    final XHCustomRecorder recorder;

    XHCustomRecorderClosure(XHCustomRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        StarLog.v("StarVideoPusher", " fillCount:" + this.recorder.fillCount + "| fpsCount:" + this.recorder.fpsCount);
        this.recorder.fpsCount = 0;
        this.recorder.fillCount = 0;
    }
}
