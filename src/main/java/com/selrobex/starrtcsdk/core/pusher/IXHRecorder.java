/*
 * Lifecycle contract for a video recorder: configure it with init, then start, pause, resume and
 * stop it, query whether it is working, and lower its encode levels.
 */
package com.selrobex.starrtcsdk.core.pusher;

import android.content.Context;

import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;

public interface IXHRecorder {
    void init(Context context, StarAudioConfig audioConfig, XHConstants.XHCropTypeEnum cropTypeEnum, String uid, XHConstants.XHRtcMediaTypeEnum type, int showCursorType);

    boolean isWorking();

    void pause();

    void resume();

    void start();

    void stop();

    void encodeLevelDown(int encodeLevel, int smallEncodeLevel);
}
