/*
 * Gives camera and preview controls by forwarding to the core and camera-manager singletons. It
 * keeps SelroBexCore.defaultCameraIndex in step with the camera in use.
 */
package com.selrobex.starrtcsdk.api;

import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.apiInterface.IXHSDKHelper;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.camera.StarCameraManager;
import com.selrobex.starrtcsdk.core.player.StarPlayer;

@KeepMe
public class XHSDKHelper implements IXHSDKHelper {
    public XHSDKHelper() {
    }

    public void setDefaultCameraId(int cameraID){
        SelroBexCore.defaultCameraIndex = cameraID;
    }

    public void setVideoRotation(int offset){
        StarCameraManager.getInstance().setRotationOffset(offset);
    }

    public void startPerview(Context context, StarPlayer previewPlayer) {
        // The preview player is sized to the core's big-video width and height before preview
        // starts. Only the application context is passed on, not the given context.
        previewPlayer.setVideoSize(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH);
        SelroBexCore.getInstance().startPreview(context.getApplicationContext(), previewPlayer);
    }

    public void stopPerview(){
        SelroBexCore.getInstance().stopPreviewPusher();
    }

    public void switchCamera(){
        StarCameraManager.getInstance().switchCamera();
        // A plain toggle names no camera, so the new ID is read back from the camera manager.
        SelroBexCore.defaultCameraIndex = StarCameraManager.getInstance().getCameraId();
    }
    public void switchCamera(int cameraID){
        StarCameraManager.getInstance().switchCamera(cameraID);
        SelroBexCore.defaultCameraIndex = cameraID;
    }
}
