/*
 * Runs one Android Camera2 device and passes its YUV_420_888 frames to every registered
 * EncodeShareObject. startCamera or resumeCamera picks a camera id and calls openCamera.
 * openCamera releases the previous resources, picks an output size, builds an ImageReader on a new
 * background HandlerThread and opens the device; deviceCallback then starts a repeating preview
 * request into that reader. Each image's three planes are copied into the shared
 * planeY/planeU/planeV arrays, and sendFrame hands them out either once per image or on a timer
 * when timedCapture is set. The single-permit cameraLock is taken before each open and given back
 * by deviceCallback, and resetCamera2 waits on it. The camera stays on while at least one share
 * object is registered.
 */
package com.selrobex.starrtcsdk.core.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.WindowManager;

import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.pusher.EncodeShareObject;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class StarCamera2 implements IStarCamera {
    /**
     * Static, so getPreviewSizes and every open use the same format; a change made through
     * setImageFormat only takes effect when openCamera next builds the ImageReader.
     */
    private static int imageFormat = ImageFormat.YUV_420_888;//默认的图像数据格式
    public String TAG = "StarCamera2";
    /**
     * Degrees, one of 0, 90, 180 or 270, recomputed by applyCameraRotation on each open and by
     * updateCameraRotation.
     */
    public int cameraRotation = 0;
    /**
     * Position of the active id in cameraIds; isFrontCamera reports index 1 as the front camera.
     */
    public int cameraIndex=0;
    /**
     * True from startCamera or resumeCamera until the last share object is removed; it is also
     * cleared when a size cannot be matched or opening throws. openCamera, sendFrame, the
     * reconnect loop and the stats timer all check it.
     */
    Boolean enabled = false;
    /**
     * config ends up holding the size actually opened, because selectPreviewSize overwrites it,
     * plus frameTime; previewConfig keeps the size that was asked for, so each reopen searches
     * from that request.
     */
    private StarCameraConfig config;
    private StarCameraConfig previewConfig;
    /**
     * The copy-on-write list lets sendFrame iterate on the handler or timer thread while start,
     * stop and pause add or remove entries, without a ConcurrentModificationException.
     */
    private List shareObjects=new CopyOnWriteArrayList<EncodeShareObject>();
    /**
     * When true, frameTimer calls sendFrame every config.frameTime ms; when false, each arriving
     * image calls it.
     */
    boolean timedCapture = false;
    /**
     * Cleared by setFrameRate below 1; sendFrame then still counts frames but delivers none.
     */
    private AtomicBoolean framesEnabled=new AtomicBoolean(true);
    private Context context;

    private String[] cameraIds;
    CameraManager cameraManager;
    String cameraId;
    CameraDevice cameraDevice;
    CameraCaptureSession captureSession;
    ImageReader imageReader;
    private HandlerThread backgroundThread;
    Handler handler;
    /**
     * Reused copy buffers, sized from the first image after they are set to null; they are nulled
     * on every start and open so that a new output size gets fresh arrays.
     */
    byte[] planeY, planeU, planeV;
    Timer statsTimer;
    /**
     * One permit: held from the openCamera request until a deviceCallback method runs.
     */
    final Semaphore cameraLock = new Semaphore(1);
    /**
     * Makes switchCamera ignore further calls until onOpened, onError, onDisconnected or an early
     * return in openCamera clears it.
     */
    boolean switching=false;
    @SuppressLint({"NewApi", "LocalSuppress"})
    private CameraDevice.StateCallback deviceCallback = new CameraDevice.StateCallback() {
        @SuppressLint({"NewApi", "LocalSuppress"})
        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            StarLog.d(TAG, "onDisconnected ");
            cameraLock.release();
            if (StarCamera2.this.cameraDevice != null) {
                StarCamera2.this.cameraDevice.close();
                switching=false;
                StarCamera2.this.cameraDevice = null;
            }
            //检测相机是否已经开启，如果一直关闭在开启
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (enabled){
                        StarLog.d(TAG, "Check Camera enable!");
                        if(!StarCameraManager.isCameraAvailable()){
                            StarLog.d(TAG, "Check Camera enable! false");
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }else{
                            StarLog.d(TAG, "Check Camera enable! true");
                            // Passing true makes openCamera reopen the same cameraId and
                            // cameraIndex instead of choosing a new one.
                            Boolean fromSwitch=true;
                            openCamera(fromSwitch,cameraIndex);
                            break;
                        }
                    }
                }
            }).start();
        }

        @Override
        public void onError(CameraDevice cameraDevice, int s) {
            // Unlike onDisconnected, no reopen is attempted, so the camera stays closed until
            // another open call.
            StarLog.e(TAG, "onError 发生错误 " + s);
            cameraLock.release();
            switching=false;
            if (StarCamera2.this.cameraDevice != null) {
                StarCamera2.this.cameraDevice.close();
                StarCamera2.this.cameraDevice = null;
            }
        }

        @Override
        public void onOpened(CameraDevice cameraDevice) {
            StarLog.d(TAG, "onOpened ");
            cameraLock.release();
            StarCamera2.this.cameraDevice = cameraDevice;

            try {
                // Worked out again on every open because cameraId may have changed through a
                // switch.
                applyCameraRotation(cameraId);
                final CaptureRequest.Builder builder = StarCamera2.this.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                // The ImageReader surface is the only target, so frames reach the code only
                // through its listener.
                Surface surface = imageReader.getSurface();
                builder.addTarget(surface);
                // With a null handler, the session callbacks arrive on the looper of the calling
                // thread, which here is the background handler thread that delivers onOpened.
                StarCamera2.this.cameraDevice.createCaptureSession(Arrays.asList(surface), new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                        StarLog.e(TAG, "配置失败");
                    }

                    @Override
                    public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                        // onError or resetCamera2 may have closed and nulled the device before the
                        // session finished configuring; in that case the session is not used.
                        if (null == StarCamera2.this.cameraDevice) {
                            return;
                        }
                        captureSession = cameraCaptureSession;
                        try {
                            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                            // The hardware level is only logged and does not change the request.
                            Integer level=cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                            StarLog.d(TAG,"hardwareLevel : "+level);
                            //对焦方式
                            if(!SelroBexCore.isIotDevice){
                                builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                            }
                            //帧率
                            Range<Integer>[] range =cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                            // Takes the last entry in the array the device reports as the target
                            // frame-rate range; the array is not sorted first.
                            builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,range[range.length-1]);

                            CaptureRequest previewRequest = builder.build();
                            // No capture callback is attached; per-frame work happens only in the
                            // ImageReader listener.
                            captureSession.setRepeatingRequest(previewRequest, null, handler);
                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        }

                    }
                }, null);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }finally {
                // Clears switching whether the session request succeeded or threw, so the next
                // switchCamera call is accepted.
                switching=false;
            }
        }
    };


    /**
     * Per-second counters that the stats timer logs and then resets.
     */
    int framesCaptured = 0;
    int framesUploaded = 0;
    /**
     * Increases once per share object per frame: with two share objects, the first frame gives
     * index 0 to the first object and 1 to the second.
     */
    private int frameIndex=0;

    /**
     * Private, so the only instance comes from getInstance.
     */
    private StarCamera2() {
    }

    @SuppressLint({"MissingPermission", "NewApi"})
    private void openCamera(Boolean fromSwitch,int  cameraIndex) {
        try {
            // A disabled camera is never reopened, whether the call comes from the reconnect loop
            // or from a switch made after stop.
            if(!enabled){
                return ;
            }
            if(cameraIds==null){
                return ;
            }
            // fromSwitch true keeps the cameraId and cameraIndex the caller already set. Otherwise
            // a non-negative index selects that id, and an index past the end returns and leaves
            // the current camera as it is. A negative index toggles between the first two ids.
            if(!fromSwitch){
                if(cameraIndex>=0){
                    if(cameraIndex>cameraIds.length-1){
                        switching=false;
                        return;
                    }
                    this.cameraIndex = cameraIndex;
                    cameraId = cameraIds[this.cameraIndex];
                }else {
                    if(cameraIds.length<=1){switching=false;return;}
                    // With ids "0", "1" and "2" and cameraId "2", the else branch selects "0";
                    // only the first two ids take part in the toggle.
                    if (cameraId.equals(cameraIds[0])) {
                        cameraId = cameraIds[1];
                        this.cameraIndex = 1;
                    } else {
                        cameraId = cameraIds[0];
                        this.cameraIndex = 0;
                    }
                }
            }
            // Must come before the new HandlerThread is created, because stopBackgroundThread
            // inside it nulls handler and backgroundThread.
            resetCamera2();
            // On success the chosen size has been written into config; on failure the global error
            // callback is told and the camera is disabled.
            if(!selectPreviewSize(previewConfig.width,previewConfig.height)){
                String text="camera "+this.cameraIndex+" can not suport the preview size " + config.width+"x"+config.height;
                StarLog.e(TAG, text);
                SelroBexCore.gloableErrorCallback.error(text,null);
                enabled = false;
                return;
            }

            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (imageReader != null) {
                imageReader.close();
                imageReader = null;
            }
            planeY = null;
            planeU = null;
            planeV = null;
            // A new thread is made for each open; it runs the reader listener, the frame copy and
            // the device and session callbacks.
            backgroundThread = new HandlerThread("Camera2Background");
            backgroundThread.start();
            handler = new Handler(backgroundThread.getLooper());
            StarLog.d(TAG,"video size: "+config.width+"x"+config.height);
            // With maxImages 1 the reader holds a single image, so the image.close() below is
            // needed before the next frame can arrive.
            imageReader = ImageReader.newInstance(config.width,config.height, imageFormat, 1);
            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(final ImageReader imageReader) {
                    // The listener already runs on handler; posting queues the copy as a separate
                    // message on that same thread. acquireNextImage can return null, which the
                    // check below handles.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Image image = imageReader.acquireNextImage();
                            if (null != image) {
                                framesCaptured ++;
                                {
                                    Image.Plane[] planes = image.getPlanes();
                                    // Allocated once per open from the first image's plane sizes,
                                    // then refilled in place for each later frame.
                                    if (planeY == null || planeU == null || planeV == null) {
                                        planeY = new byte[planes[0].getBuffer().remaining()];
                                        planeU = new byte[planes[1].getBuffer().remaining()];
                                        planeV = new byte[planes[2].getBuffer().remaining()];
                                    }
                                    // Each plane is copied exactly as the reader lays it out, row
                                    // and pixel strides included; no repacking happens here.
                                    planes[0].getBuffer().get(planeY);
                                    planes[1].getBuffer().get(planeU);
                                    planes[2].getBuffer().get(planeV);

                                    // In timed mode the copy is only stored, and frameTimer picks
                                    // up the latest one.
                                    if(!timedCapture)
                                        sendFrame();

                                }
                                image.close();
                            }
                        }
                    });

                }
            }, handler);
            planeY = null;
            planeU = null;
            planeV = null;
            try {
                // Takes the single permit before opening. deviceCallback gives it back, in
                // onOpened, onError or onDisconnected, or it is returned here if opening throws.
                // resetCamera2 blocks on the same permit, so
                // a close cannot overlap an open still in flight. If the permit is not free within
                // 2500 ms, the RuntimeException lands in the catch below and disables the camera.
                if (!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                    throw new RuntimeException("Time out waiting to lock camera opening.");
                }
                try {
                    cameraManager.openCamera(cameraId, deviceCallback, handler);
                } catch (Exception e) {
                    cameraLock.release();
                    throw e;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
                enabled=false;
            }

            // Started right after the open request, before the device has opened; sendFrame
            // returns early until the first image fills the planes.
            if (timedCapture)
                startFrameTimer();

            if (null != statsTimer) {
                statsTimer.cancel();
                statsTimer = null;
            }
            // Logs and resets the counters every 1000 ms, starting at once; it cancels itself on
            // the first tick after enabled turns false.
            statsTimer = new Timer();
            statsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!enabled && null != statsTimer) {
                        statsTimer.cancel();
                        statsTimer = null;
                    }
                    StarLog.v("big_pkt", "cameraGotFrame " + framesCaptured + " uploadFrame " + framesUploaded);
                    framesCaptured = 0;
                    framesUploaded = 0;
                }
            }, 0, 1000);
        }catch (Exception e){
            StarLog.e("StarCamera", e.getMessage());
        }
    }

    private Timer frameTimer;

    /**
     * Cancels any running timer and schedules sendFrame at a fixed delay of config.frameTime ms,
     * starting with no wait. Timer.schedule throws IllegalArgumentException if frameTime is 0 or
     * less.
     */
    private void startFrameTimer() {
        if (frameTimer != null) {
            frameTimer.cancel();
            frameTimer = null;
            // A cancelled Timer cannot take new tasks, so a new one is always created.
            frameTimer = new Timer();
        } else {
            frameTimer = new Timer();
        }
        frameTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendFrame();
            }
        }, 0, config.frameTime);
    }

    @SuppressLint({"NewApi", "LocalSuppress"})
    final void sendFrame() {
        if (!enabled)
            return;
        if (planeY == null || planeU == null || planeV == null)
            return;
        // Counted before the framesEnabled check, so the logged upload rate includes frames that
        // were not delivered.
        framesUploaded++;
        if(shareObjects.size()>0){
            Iterator<EncodeShareObject> iterator=shareObjects.iterator();
            while (iterator.hasNext()){
                EncodeShareObject shareObject=iterator.next();
                if(shareObject==null){
                    continue;
                }
                if(framesEnabled.get()){
                    shareObject.addWaitRotationData(shareObject.new WaitRotationData(planeY, planeU, planeV));
                    shareObject.addCameraFrameIndex(frameIndex++);
                }
            }
        }


    }

    /**
     * Blocks with no timeout on cameraLock, so it cannot close resources while an open waits for
     * its callback, and it returns the permit in finally. It closes the session, device, reader,
     * both timers and the thread, in that order.
     */
    private void resetCamera2() {
        StarLog.d(TAG, "resetCamera()");
        try {
            cameraLock.acquire();
            if (null != captureSession) {
                // close runs only on API 21 and above; the references are cleared on every
                // version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    captureSession.close();
                captureSession = null;
            }
            if (null != cameraDevice) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    cameraDevice.close();
                cameraDevice = null;
            }
            if (null != imageReader) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    imageReader.close();
                imageReader = null;
            }
            if (frameTimer != null) {
                frameTimer.cancel();
                frameTimer = null;
            }
            if (statsTimer != null) {
                statsTimer.cancel();
                statsTimer = null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                stopBackgroundThread();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cameraLock.release();
        }
    }
    /**
     * quitSafely lets messages that are already due finish, and join waits for the thread to end.
     * If join is interrupted, the fields stay set.
     */
    private void stopBackgroundThread() {
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
            try {
                backgroundThread.join();
                backgroundThread = null;
                handler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("NewApi")
    private void applyCameraRotation(String cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Integer.parseInt(cameraId), info);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int dgr = wm.getDefaultDisplay().getRotation();
        int rotation = 0;

        // Turns the display rotation constant into degrees; any other value leaves 0.
        switch (dgr) {
            case Surface.ROTATION_0:
                rotation=0;
                break;
            case Surface.ROTATION_90:
                rotation=90;
                break;
            case Surface.ROTATION_180:
                rotation=180;
                break;
            case Surface.ROTATION_270:
                rotation=270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraRotation = (info.orientation + rotation) % 360;
        } else { // back-facing
            cameraRotation = (info.orientation - rotation + 360) % 360;
        }
        StarLog.d(TAG, " cameraID="+cameraId+"| deviceRotation="+dgr+"|" + "cameraRotation = " + cameraRotation);
    }

    @Override
    public int getCameraId() {
        return cameraIndex;
    }

    @Override
    public int getCameraRotation(Context context) {
        return cameraRotation;
    }


    @Override
    public void setFrameRate(int frameRate) {
        StarLog.d(TAG, "resetFPS:" + frameRate);


        if (frameRate < 1) {
            framesEnabled.set(false);
            frameRate = 1;
        } else
            framesEnabled.set(true);

        if (timedCapture) {
            config.frameTime = 1000 / frameRate;
            startFrameTimer();
        }
    }


    /**
     * Raw comparator that sorts Size objects by ascending area, width times height.
     */
    static class MyComparator implements Comparator
    {

        public int compareByArea(Size size1, Size size2) {
            // 按面积大小升序排列
            return size1.getWidth() * size1.getHeight() - size2.getWidth()
                    * size2.getHeight();
        }
        @Override
        public int compare(Object o1, Object o2) {
            return compareByArea((Size) o1, (Size) o2);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void startCamera(Context context, EncodeShareObject shareObject, StarCameraConfig cfg, boolean timedCapture) {
        if(shareObjects.size()==0){
            try {
                StarLog.d("StarCamera2","initSDK camera:"+cfg.width+"|"+cfg.height+"|"+imageFormat);
                enabled = true;
                this.timedCapture = timedCapture;
                this.context=context;
                shareObjects.add(shareObject);
                this.config = cfg;
                this.previewConfig=new StarCameraConfig();
                previewConfig.width= this.config.width;
                previewConfig.height= this.config.height;
                planeY = null;
                planeU = null;
                planeV = null;
                cameraManager = (CameraManager) this.context.getSystemService(Context.CAMERA_SERVICE);
                try {
                    cameraIds = cameraManager.getCameraIdList();
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
                if (cameraIds != null && cameraIds.length > 0) {
                    StarLog.d(TAG, "camera ids count" + cameraIds.length);
                    // With defaultCameraIndex -1, the second id is used if there are two or more,
                    // otherwise the first; any other value is used directly as the id string.
                    // Example: ids "0" and "1" with -1 give cameraId "1" and cameraIndex 1.
                    cameraId=SelroBexCore.defaultCameraIndex==-1?(cameraIds.length > 1 ? cameraIds[1] : cameraIds[0]):(""+SelroBexCore.defaultCameraIndex);
                    cameraIndex=SelroBexCore.defaultCameraIndex==-1?Integer.parseInt(cameraId):SelroBexCore.defaultCameraIndex;
                }else{
                    StarLog.d(TAG," @@@@@@  this device has no camera  @@@@@@");
                    return ;
                }
                openCamera(true,cameraIndex);
            }catch (Exception e){
                StarLog.e("StarCamera2", e.getMessage());
            }
        }else{
            shareObjects.add(shareObject);
        }

    }

    @Override
    public void pauseCamera2(EncodeShareObject shareObject){
        StarLog.d(TAG, "pauseCamera()");
        Iterator<EncodeShareObject> iterator=shareObjects.iterator();
        while (iterator.hasNext()) {
            EncodeShareObject iShareObject=iterator.next();
            if(iShareObject==shareObject){
                shareObjects.remove(iShareObject);
                break;
            }
        }
        if (shareObjects.size() == 0) {
            enabled = false;
            resetCamera2();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean selectPreviewSize(int width, int height){
        try {
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map=cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] sizes=map.getOutputSizes(imageFormat);
            Arrays.sort(sizes, new MyComparator());
            for (int i = 0; i < sizes.length; i++) {
                Size s=sizes[i];
                StarLog.d(TAG, "Preview Size:"+s.getWidth()+"x"+s.getHeight());
            }
            if(sizes[0].getWidth()>sizes[sizes.length-1].getWidth()){
                for (int i = sizes.length-1; i>=0; i--) {
                    Size s=sizes[i];
                    if(s.getWidth()>=width&&s.getHeight()>=height){
                        config.width = s.getWidth();
                        config.height = s.getHeight();
                        StarLog.d(TAG, "Selected Preview Size:" + config.width + "x" + config.height);
                        return true;
                    }
                }
            }else{
                for (int i = 0; i<sizes.length; i++) {
                    Size s=sizes[i];
                    if(s.getWidth()>=width&&s.getHeight()>=height){
                        config.width = s.getWidth();
                        config.height = s.getHeight();
                        StarLog.d(TAG, "Selected Preview Size:" + config.width + "x" + config.height);
                        return true;
                    }
                }
            }

            return false;
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return false;
        }catch (NullPointerException ex){
            System.out.println("出现错误。");
            return false;
        }
    }

    @Override
    public int isFrontCamera() {
        return getCameraId() == 1 ? 1 : 0;
    }

    @Override
    public int updateCameraRotation(Context context) {
        try {
        int rotation=0;
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            cameraIds = cameraManager.getCameraIdList();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        if (cameraIds != null && cameraIds.length > 0 && !enabled) {
            StarLog.d(TAG, "camera ids count" + cameraIds.length);
            cameraId=SelroBexCore.defaultCameraIndex==-1?(cameraIds.length > 1 ? cameraIds[1] : cameraIds[0]):(""+SelroBexCore.defaultCameraIndex);
            cameraIndex=SelroBexCore.defaultCameraIndex==-1?Integer.parseInt(cameraId):SelroBexCore.defaultCameraIndex;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Integer.parseInt(cameraId), info);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int dgr = wm.getDefaultDisplay().getRotation();

        switch (dgr) {
            case Surface.ROTATION_0:
                rotation=0;
                break;
            case Surface.ROTATION_90:
                rotation=90;
                break;
            case Surface.ROTATION_180:
                rotation=180;
                break;
            case Surface.ROTATION_270:
                rotation=270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (info.orientation + rotation) % 360;
        } else { // back-facing
            rotation = (info.orientation - rotation + 360) % 360;
        }
        this.cameraRotation=rotation;
        StarLog.d(TAG, " cameraID="+cameraId+"| deviceRotation="+dgr+"|" + "cameraRotation = " + cameraRotation);
        return rotation;
        }catch (Exception e){
            StarLog.e("StarCamera", e.getMessage());
            return 0;
        }
    }

    @Override
    public boolean isRunning() {
        return enabled;
    }

    @Override
    public StarCameraConfig getConfig() {
        return config;
    }

    @SuppressLint("NewApi")
    @Override
    public void resumeCamera(EncodeShareObject encodeShareObject) {
        StarLog.d(TAG, "resumeCamera()");
        shareObjects.add(encodeShareObject);
        Boolean fromSwitch;
        if(shareObjects.size()==1){
            try {
                enabled = true;
                fromSwitch=true;
                this.previewConfig=new StarCameraConfig();
                previewConfig.width= this.config.width;
                previewConfig.height= this.config.height;
                planeY = null;
                planeU = null;
                planeV = null;
                cameraManager = (CameraManager) this.context.getSystemService(Context.CAMERA_SERVICE);
                try {
                    cameraIds = cameraManager.getCameraIdList();
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
                if (cameraIds != null && cameraIds.length > 0) {
                    StarLog.d(TAG, "camera ids count" + cameraIds.length);
                    cameraId=SelroBexCore.defaultCameraIndex==-1?(cameraIds.length > 1 ? cameraIds[1] : cameraIds[0]):(""+SelroBexCore.defaultCameraIndex);
                    cameraIndex=SelroBexCore.defaultCameraIndex==-1?Integer.parseInt(cameraId):SelroBexCore.defaultCameraIndex;
                }else{
                    StarLog.d(TAG," @@@@@@  this device has no camera  @@@@@@");
                    return ;
                }
                openCamera(fromSwitch,cameraIndex);

            }catch (Exception e){
                StarLog.e("StarCamera2", e.getMessage());
            }
        }

    }

    @SuppressLint("NewApi")
    @Override
    public void stopCamera(EncodeShareObject encodeShareObject) {
        Iterator<EncodeShareObject> it =shareObjects.iterator();
        while (it.hasNext()){
            EncodeShareObject aShareObject=it.next();
            if(aShareObject==encodeShareObject){
                shareObjects.remove(aShareObject);
                break;
            }
        }
        if (shareObjects.size() == 0) {
            enabled = false;
            StarLog.d(TAG, "stopCamera()");
            resetCamera2();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void switchCamera() {
        StarLog.d(TAG, "switchCamera()");
        if(switching)return ;
        switching=true;
        openCamera(false,-1);
    }

    @Override
    public void switchCamera(int cameraIndex) {
        if(switching)return ;
        switching=true;
        StarLog.d(TAG, "switchCamera("+cameraIndex+")");
        openCamera(false,cameraIndex);
    }
    /**
     * Takes effect at the next openCamera and in getPreviewSizes.
     */
    public static void setImageFormat(int imgFormat) {
        imageFormat = imgFormat;
    }
    private static StarCamera2 instance;
    private static List cameraPreviewSizes;

    /**
     * Uses the legacy camera count and queries Camera2 ids "0" to "n-1", building one list of
     * area-sorted sizes per camera. A CameraAccessException adds null, so list positions stay
     * matched to camera numbers; any other exception stops the loop and returns what was gathered
     * so far. Each call replaces the static list.
     */
    public static List getPreviewSizes(Context context) {
        cameraPreviewSizes=new ArrayList();
        try {
            int cameraCount = Camera.getNumberOfCameras();
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (cameraCount > 0) {
                for (int i=0;i<cameraCount; i++) {
                    try{
                        CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(""+i);
                        StreamConfigurationMap map=cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                        Size[] sizes=map.getOutputSizes(imageFormat);
                        Arrays.sort(sizes, new MyComparator());
                        List pSizes=new ArrayList();
                        for (int j = 0; j < sizes.length; j++) {
                            Size s = sizes[j];
                            pSizes.add(new com.selrobex.starrtcsdk.core.utils.Size(s.getWidth(),s.getHeight()));
                            StarLog.d("StarCamera2","Camera index " +i+" Preview Size:"+s.getWidth()+"x"+s.getHeight());
                        }
                        cameraPreviewSizes.add(pSizes);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                        cameraPreviewSizes.add(null);
                    }
                }
            }
        } catch (Exception e) {
            StarLog.e("StarCamera", e.getMessage());
        }
        return cameraPreviewSizes;
    }

    /**
     * Creates the single instance lazily on the first call.
     */
    public static StarCamera2 getInstance() {
        if (instance == null) {
            instance = new StarCamera2();

        }
        return instance;
    }
}
