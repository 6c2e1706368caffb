/*
 * Forwards recording lifecycle calls to whichever IXHRecorder is currently installed and holds the
 * configuration every recorder receives through init. The constructor captures the context, audio
 * config, crop type, channel name, media type and level. setRecorder or resetRecorder then stops
 * any previous recorder and initialises the new one with those values. Until a recorder is
 * installed, each lifecycle call does nothing and isWorking returns false.
 */
package com.selrobex.starrtcsdk.core.pusher;

import android.annotation.SuppressLint;
import android.content.Context;

import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.utils.StarLog;

/**
 * 视频推流模块
 */
public class StarVideoPusher implements IVideoSrcChooser, IXHRecorder {
    public Context appContext;
    public StarAudioConfig audioConfig;
    public XHConstants.XHCropTypeEnum cropType;
    public IXHRecorder recorder;
    private XHConstants.XHRtcMediaTypeEnum mediaType;
    private String channelName;
    public static String logTag = "StarVideoPusher";

    public StarVideoPusher(Context context, StarAudioConfig audioConfig,
                           XHConstants.XHCropTypeEnum cropType, String channelName, XHConstants.XHRtcMediaTypeEnum type, int showCursorType) {
        StarLog.d("StarVideoPusher", " initVideoPusher:" + cropType + "|" + channelName);
        this.channelName = channelName;
        this.mediaType = type;
        // Keeps the application context, which lives as long as the process, rather than the
        // possibly shorter-lived context passed in.
        this.appContext = context.getApplicationContext();
        this.audioConfig = audioConfig;
        this.cropType = cropType;
        // showCursorType is stored as level and passed to every recorder as the last init
        // argument.
        level = showCursorType;
    }

    private int level = -1;
    public int getLevel(){
        return level;
    }

    @Override
    public void encodeLevelDown(int lowerLevel, int minLevel){
        if (this.recorder != null) {
            this.recorder.encodeLevelDown(lowerLevel,minLevel);
        }
    }

    @Override
    public boolean isWorking() {
        if (this.recorder != null) {
            return this.recorder.isWorking();
        }
        return false;
    }

    @Override
    public void pause() {
        StarLog.d(logTag, "pause StarVideoPusher!!!!!!!");
        if (this.recorder != null) {
            this.recorder.pause();
        }
    }

    /**
     * Stops and drops the old recorder before configuring the new one, so the old one stops before
     * the new one starts. The argument must be non-null, because init is called on it directly.
     * Unlike setRecorder, this also starts the new recorder.
     */
    @Override
    public void resetRecorder(IXHRecorder recorder) {
        if (this.recorder != null) {
            this.recorder.stop();
            this.recorder = null;
        }
        this.recorder = recorder;
        this.recorder.init(this.appContext, this.audioConfig, this.cropType, this.channelName, this.mediaType, this.level);
        this.recorder.start();
    }

    @Override
    @SuppressLint("NewApi")
    public void resume() {
        StarLog.d(logTag, "resume StarVideoPusher!!!!!!!");
        if (this.recorder != null) {
            this.recorder.resume();
        }
    }

    /**
     * Same replacement as resetRecorder, but leaves the new recorder unstarted; a later start call
     * begins it.
     */
    @Override
    public void setRecorder(IXHRecorder recorder) {
        if (this.recorder != null) {
            this.recorder.stop();
            this.recorder = null;
        }
        this.recorder = recorder;
        this.recorder.init(this.appContext,this.audioConfig,this.cropType,this.channelName,this.mediaType,this.level);
    }

    @Override
    public void start() {
        StarLog.d(logTag, "start StarVideoPusher!!!!!!!");
        if (this.recorder != null) {
            this.recorder.start();
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void stop() {
        StarLog.d(logTag, "stop StarVideoPusher!!!!!!!");
        if (this.recorder != null) {
            this.recorder.stop();
        }
    }

    /**
     * Empty: this pusher takes its configuration in the constructor and forwards it to each
     * recorder itself.
     */
    @Override
    public void init(Context context, StarAudioConfig audioConfig, XHConstants.XHCropTypeEnum cropType, String uid, XHConstants.XHRtcMediaTypeEnum type, int showCursorType) {

    }

    public static final String PUSHER_TYPE_VOIP = "PUSHER_TYPE_VOIP";
    public static final String PUSHER_TYPE_VOIP_P2P = "PUSHER_TYPE_VOIP_P2P";
    public static final String PUSHER_TYPE_LIVE = "PUSHER_TYPE_LIVE";
    public static final String PUSHER_TYPE_LOOP = "PUSHER_TYPE_LOOP";
    public static final String PUSHER_TYPE_PREVIEW = "PUSHER_TYPE_PREVIEW";

}
