/*
 * Routes camera calls from the rest of the SDK to one shared backend. On the first start it picks
 * the Camera2-based StarCamera2 when SelroBexCore.isCamera2Enable is set and the device runs API
 * 23 or newer, and StarCamera otherwise. The backend is held in a static field, so every caller of
 * the singleton sees the same one. Most methods forward to it, and return 0, false or null, or do
 * nothing, while no backend exists. Rotation queries add a caller-set offset and wrap at 360. Only
 * startCamera sets the backend, so it must run before forwarding calls have any effect.
 */
package com.selrobex.starrtcsdk.core.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.pusher.EncodeShareObject;

import java.util.ArrayList;
import java.util.List;

public class StarCameraManager implements IStarCamera {
    /**
     * Assigned only in startCamera and never cleared in this class, so once chosen the backend
     * stays for the life of the process.
     */
    private static IStarCamera cameraImpl;
    private static StarCameraManager instance;
    /**
     * Degrees added to the backend's rotation by getCameraRotation and updateCameraRotation before
     * the sum is wrapped with % 360.
     */
    private int rotationOffset = 0;
    /**
     * Only stored here and handed back by getOrientationOffset; no rotation arithmetic in this
     * class reads it.
     */
    private int orientationOffset = 0;
    private final String TAG = "StarCameraManager";

    private StarCameraManager() {
    }

    /**
     * Follows the same backend rule as startCamera, but with Camera2 enabled on a device below API
     * 23 it returns an empty list rather than asking StarCamera.
     */
    public static List listCameras(Context context) {
        if (SelroBexCore.isCamera2Enable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return StarCamera2.getPreviewSizes(context);
            } else {
                return new ArrayList();
            }
        } else {
            return StarCamera.getPreviewSizes();
        }
    }

    /**
     * Opens the default camera and releases it at once, so the device is not left held. An
     * exception from open counts as unavailable, and so does a null result, which Camera.open
     * gives when there is no back-facing camera.
     */
    public static boolean isCameraAvailable() {
        boolean isAvailable = false;
        Camera camera = null;
        try {
            camera = Camera.open();
            isAvailable = camera != null;
        } catch (Exception e) {
        }
        if (isAvailable) {
            camera.release();
        }
        return isAvailable;
    }


    @KeepMe
    public static StarCameraManager getInstance() {
        if (instance == null) {
            instance = new StarCameraManager();
        }
        return instance;
    }

    @Override
    public int getCameraId() {
        if (cameraImpl != null) {
            return cameraImpl.getCameraId();
        }
        return 0;
    }

    @Override
    public int getCameraRotation(Context context) {
        // With a running backend the offset is added and then wrapped: a backend value of 270 plus
        // an offset of 180 gives 450 % 360 = 90.
        if (cameraImpl != null && isRunning()) {
            return (cameraImpl.getCameraRotation(context) + rotationOffset) % 360;
        } else {
            // No running camera: derive the rotation from the default camera's info
            int rotation = 0;
            int cameraCount = Camera.getNumberOfCameras();
            if (cameraCount == 0) {
                return 0;
            }
            int cameraId = 0;
            // A default index of -1 picks index 1 when at least two cameras exist, and 0
            // otherwise. An index past the last camera falls back to 0, so index 3 with two
            // cameras gives 0.
            if (SelroBexCore.defaultCameraIndex == -1) {
                if (cameraCount > 1) {
                    cameraId = 1;
                } else {
                    cameraId = 0;
                }
            } else {
                if (SelroBexCore.defaultCameraIndex >= cameraCount) {
                    cameraId = 0;
                } else {
                    cameraId = SelroBexCore.defaultCameraIndex;
                }
            }
            // Any failure while reading camera info or the display leaves rotation at 0.
            try {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);
                int degrees = 0;
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                int screenRotation = windowManager.getDefaultDisplay().getRotation();
                // Converts the Surface rotation constant into degrees.
                switch (screenRotation) {
                    case Surface.ROTATION_0:
                        degrees = 0;
                        break;
                    case Surface.ROTATION_90:
                        degrees = 90;
                        break;
                    case Surface.ROTATION_180:
                        degrees = 180;
                        break;
                    case Surface.ROTATION_270:
                        degrees = 270;
                        break;
                }
                // Front cameras add the screen rotation and back cameras subtract it. A front
                // camera with orientation 270 at ROTATION_90 gives (270 + 90) % 360 = 0. A back
                // camera with orientation 90 at ROTATION_270 gives (90 - 270 + 360) % 360 = 180,
                // where the added 360 keeps the result non-negative.
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    rotation = (info.orientation + degrees) % 360;
                } else {  // back-facing
                    rotation = (info.orientation - degrees + 360) % 360;
                }
            } catch (Exception e) {

            }
            return rotation;
        }
    }

    @Override
    public void setFrameRate(int frameRate) {
        if (cameraImpl == null) {
            return;
        }
        cameraImpl.setFrameRate(frameRate);
    }

    @Override
    public void startCamera(Context context, EncodeShareObject shareObject, StarCameraConfig config, boolean yuv420sp) {
        // The backend is chosen only on the first start; later calls reuse it even if
        // isCamera2Enable has changed since.
        if (cameraImpl == null) {
            if (SelroBexCore.isCamera2Enable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cameraImpl = StarCamera2.getInstance();
            } else {
                cameraImpl = StarCamera.getInstance();
            }
        }
        // Sleeps in 5 ms steps until the backend field is non-null, then forwards the start.
        while (cameraImpl == null) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        cameraImpl.startCamera(context, shareObject, config, yuv420sp);
    }


    @Override
    @KeepMe
    public void stopCamera(EncodeShareObject shareObject) {
        if (cameraImpl == null) {
            return;
        }
        cameraImpl.stopCamera(shareObject);
    }

    @Override
    public void pauseCamera2(EncodeShareObject shareObject) {
        if (cameraImpl == null) {
            return;
        }
        cameraImpl.pauseCamera2(shareObject);
    }

    @Override
    @KeepMe
    public void resumeCamera(EncodeShareObject shareObject) {
        if (cameraImpl == null) {
            return;
        }
        cameraImpl.resumeCamera(shareObject);
    }

    @Override
    public boolean selectPreviewSize(int width, int height) {
        if (cameraImpl != null) {
            return cameraImpl.selectPreviewSize(width, height);
        } else {
            return false;
        }
    }

    @Override
    @KeepMe
    public void switchCamera() {
        cameraImpl.switchCamera();
    }

    @Override
    @KeepMe
    public void switchCamera(int camera_id) {
        cameraImpl.switchCamera(camera_id);
    }

    @Override
    public int isFrontCamera() {
        // Any defaultCameraMirror other than -1 overrides the backend's answer, so that setting is
        // returned even before a camera has started.
        if (SelroBexCore.defaultCameraMirror != -1) {
            return SelroBexCore.defaultCameraMirror;
        }
        return cameraImpl.isFrontCamera();
    }

    @Override
    public int updateCameraRotation(Context context) {
        // With no backend only the offset is returned, wrapped, so an offset of 450 gives 90. With
        // a backend, 90 plus an offset of 270 gives 360 % 360 = 0.
        int rotation = rotationOffset;
        if (cameraImpl != null) {
            rotation = cameraImpl.updateCameraRotation(context) + rotationOffset;
        }
        return rotation % 360;
    }

    /**
     * No range check here; the rotation getters wrap the sum with % 360.
     */
    public void setRotationOffset(int rotationOffset) {
        this.rotationOffset = rotationOffset;
    }

    public void setOrientationOffset(int orientationOffset) {
        this.orientationOffset = orientationOffset;
    }

    @Override
    public boolean isRunning() {
        if (cameraImpl != null) {
            return cameraImpl.isRunning();
        } else {
            return false;
        }
    }

    @Override
    public StarCameraConfig getConfig() {
        if (cameraImpl != null) {
            return cameraImpl.getConfig();
        } else {
            return null;
        }
    }

    public int getOrientationOffset() {
        return orientationOffset;
    }


}
