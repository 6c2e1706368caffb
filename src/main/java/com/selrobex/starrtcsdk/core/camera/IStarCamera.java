/*
 * Declares the camera control contract that StarCamera implements: start, pause, resume and stop
 * each take an EncodeShareObject so one camera can serve several consumers, plus calls for preview
 * size, frame rate, rotation and switching cameras.
 */
package com.selrobex.starrtcsdk.core.camera;

import android.content.Context;

import com.selrobex.starrtcsdk.core.pusher.EncodeShareObject;

public interface IStarCamera {
     void startCamera(Context mycontext, EncodeShareObject shareObject, StarCameraConfig config, boolean timerCheck);
     void pauseCamera2(EncodeShareObject shareObject);
     void setFrameRate(int fpsRate);
     int getCameraId();
     int getCameraRotation(Context context);
     boolean isRunning();
     boolean selectPreviewSize(int w, int h);
     int isFrontCamera();
     int updateCameraRotation(Context context);
     StarCameraConfig getConfig();
     void resumeCamera(EncodeShareObject shareObject);
     void stopCamera(EncodeShareObject shareObject);

     void switchCamera();
     void switchCamera(int camera_index);
}
