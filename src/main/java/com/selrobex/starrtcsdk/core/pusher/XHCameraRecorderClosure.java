/*
 * Timer task that logs and zeroes the camera recorder's cameraCount and fpsCount on each run, and
 * cancels itself and the recorder's fpsTimer once the recorder has stopped.
 */
package com.selrobex.starrtcsdk.core.pusher;

import com.selrobex.starrtcsdk.core.utils.StarLog;

import java.util.TimerTask;

class XHCameraRecorderClosure extends TimerTask {
    final XHCameraRecorder recorder;

    XHCameraRecorderClosure(XHCameraRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        // Cancelling does not end this run, so the counters are still logged and zeroed one last
        // time.
        if (this.recorder.hasStoped.get()) {
            cancel();
            this.recorder.fpsTimer.cancel();
        }
        StarLog.v("StarVideoPusher", " cameraCount:" + this.recorder.cameraCount + "| fpsCount:" + this.recorder.fpsCount);
        this.recorder.fpsCount = 0;
        this.recorder.cameraCount = 0;
    }
}
