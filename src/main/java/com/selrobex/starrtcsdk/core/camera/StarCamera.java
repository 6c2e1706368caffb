/*
 * Wraps the legacy android.hardware.Camera as a singleton that captures NV21 preview frames and
 * hands them to registered EncodeShareObject consumers. startCamera opens the camera for the first
 * consumer and only registers later ones; stopCamera and pauseCamera2 unregister and release the
 * camera when none remain, and resumeCamera reopens it. openCamera selects a camera, configures it
 * through applyParameters and previews into an offscreen SurfaceTexture. Each frame becomes
 * lastFrame and reaches consumers through checkFrames, called either per frame or from a pacing
 * timer that also reopens a camera stalled for ten ticks.
 */
package com.selrobex.starrtcsdk.core.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.pusher.EncodeShareObject;
import com.selrobex.starrtcsdk.core.utils.Size;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements PreviewCallback itself, so the camera delivers frames to onPreviewFrame on this
 * singleton; state lives in instance fields shared by the preview callback and the two Timer
 * threads.
 */
@SuppressWarnings("deprecation")
public class StarCamera implements Camera.PreviewCallback,IStarCamera {
	/**
	 * Created on the first getInstance call; the constructor is private so every caller shares one
	 * camera state.
	 */
	private static StarCamera instance;
	public String TAG = "StarCamera";

	/**
	 * Set by applyParameters and read by selectPreviewSize, so selectPreviewSize returns false
	 * (via the caught exception) before any camera has been opened.
	 */
	public Camera.Parameters parameters;
	/**
	 * Static, so it applies to every use of the class; chooses between one reused callback buffer
	 * and plain per-frame callbacks. Read when a camera opens, on each frame and on release.
	 */
	private static AtomicBoolean frameBufferEnabel = new AtomicBoolean(true);

	private StarCamera() {

	}

	/**
	 * Reads the camera's parameters, fits the preview size, then sets format, fps range and focus,
	 * writes them back and recomputes frameSize from what the camera actually accepted. Must run
	 * before startPreview, as openCamera does.
	 */
	private void applyParameters(Camera camera) {
		parameters = camera.getParameters();

		// Searches from previewConfig, the size first requested, and writes the chosen size into
		// config; keeping the request separate means a reopen after a switch searches from the
		// original size again rather than from a size already rounded up.
		if (selectPreviewSize(previewConfig.width, previewConfig.height)) {
		} else {
			String msg = "camera " + cameraId + " can not suport the preview size " + config.width + "x" + config.height;
			StarLog.e(TAG, msg);
			SelroBexCore.gloableErrorCallback.error(msg, null);
			// releaseCamera also sets running to false, so later opens stop at openCamera's
			// running check until the camera is started or resumed again.
			releaseCamera();
			return;
		}
		parameters.setPreviewFormat(previewFormat);
		parameters.setPreviewSize(config.width, config.height);
		List<int[]> fpsRange = camera.getParameters().getSupportedPreviewFpsRange();

		// The fps range is only set for camera 0. The first listed range containing config.p
		// wins; otherwise the first range is used.
		if (cameraId == 0) {
			if (fpsRange.size() > 0) {
				boolean done = false;
				for (int i = 0; i < fpsRange.size(); i++) {
					// Example: with ranges [10,30] then [15,25] and config.p of 20, the first
					// range wins; with p of 40 neither matches and [10,30] is used.
					if (fpsRange.get(i)[0] <= config.p && fpsRange.get(i)[1] >= config.p) {

						parameters.setPreviewFpsRange(fpsRange.get(i)[0], fpsRange.get(i)[1]);
						StarLog.d(TAG, "setting:" + fpsRange.get(i)[0] + "|" + fpsRange.get(i)[1]);
						done = true;
						break;
					}
				}
				if (!done) {
					parameters.setPreviewFpsRange(fpsRange.get(0)[0], fpsRange.get(0)[1]);
					StarLog.d(TAG, "setting:" + fpsRange.get(0)[0] + "|" + fpsRange.get(0)[1]);
				}
			}
		}
		// Focus preference is continuous-video, then infinity, then whatever mode the camera lists
		// first; the check is a substring search over the joined list.
		List<String> modeList = camera.getParameters().getSupportedFocusModes();
		String str = "";
		for (int i = 0; i < modeList.size(); i++) {
			str += modeList.get(i) + "|";
		}
		StarLog.d(TAG, str);
		if (modeList.size() > 0) {
			if (str.indexOf("continuous-video") != -1) {
				parameters.setFocusMode("continuous-video");
				StarLog.d(TAG, "seting:continuous-video");
			} else {
				if (str.indexOf("infinity") != -1) {
					parameters.setFocusMode("infinity");
					StarLog.d(TAG, "seting:infinity");
				} else {
					parameters.setFocusMode(modeList.get(0));
					StarLog.d(TAG, "seting:" + modeList.get(0));
				}
			}
		}
		// A rejected parameter set is only logged; the parameters are read back afterwards so
		// frameSize matches the camera's real settings.
		try {
			camera.setParameters(parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
		parameters = camera.getParameters();
		int width = parameters.getPreviewSize().width;
		int height = parameters.getPreviewSize().height;
		// Example: NV21 has 12 bits per pixel, so 640x480 gives 640*480*12/8 = 460800 bytes.
		frameSize =	width *	height * ImageFormat.getBitsPerPixel(parameters.getPreviewFormat()) / 8;
		StarLog.d(TAG, "frame_size = " + frameSize + ", w = " + width + ", h = " + height);
		updateRotation(cameraId);
	}

	/**
	 * Single reusable preview buffer; onPreviewFrame hands it back to the camera each frame, so
	 * the array exposed as lastFrame is overwritten by the next capture.
	 */
	private byte[] frameBuffer;

	/**
	 * With isAuto true the cameraID argument is ignored and the current cameraId is reopened.
	 * Otherwise a non-negative cameraID selects that camera if it exists, and a negative one
	 * toggles between cameras 0 and 1. Every return path passes through the outer finally, which
	 * clears switching.
	 */
	private void openCamera(Boolean isAuto, int cameraID) {
    	try {
    		if (!this.running) {
    			return;
    		}
    		if (!this.hasCamera(this.context)) {
    			return;
    		}
			cameraCount = Camera.getNumberOfCameras();
			if (!isAuto) {
				if (cameraID >= 0) {
					if (cameraID > cameraCount - 1) {
						return;
					} else {
						this.cameraId = cameraID;
					}
				} else {
					if (cameraCount <= 1) {
						return;
					}
					lastFrame = null;
					// Toggle: 1 becomes 0, and any other id, including 2, becomes 1.
					if (this.cameraId == 1) {
						this.cameraId = 0;
					} else {
						this.cameraId = 1;
					}
					lastFrame = null;
				}
			}
    		// The old camera is detached and released first, since Camera.open fails while the
    		// device is still held.
    		if (this.camera != null) {
    			this.camera.setPreviewCallback(null);
    			this.camera.stopPreview();
    			this.camera.release();
    			this.camera = null;
    		}

			try {
				 this.camera = Camera.open(this.cameraId);
				if (this.camera != null) {
					applyParameters(this.camera);
					// The SurfaceTexture from startCamera or resumeCamera gives the preview an
					// offscreen target, so no view is needed.
					if (this.surfaceTexture != null) this.camera.setPreviewTexture(this.surfaceTexture);
					// In buffer mode frames arrive only into queued buffers, so one buffer of at
					// least frameSize bytes is queued before preview starts; it is regrown if a
					// reopen chose a larger size.
					if (frameBufferEnabel.get()) {
						if (frameBuffer == null || frameBuffer.length < frameSize) frameBuffer = new byte[frameSize];
						this.camera.setPreviewCallbackWithBuffer(this);
						this.camera.addCallbackBuffer(frameBuffer);
					} else {
						this.camera.setPreviewCallback(this);
					}
					this.camera.startPreview();

					// Cancels the timer from a previous open so only one counter loop runs after a
					// switch or stall restart.
					if (previewTimer != null) {
						previewTimer.cancel();
						previewTimer = null;
					}
					// logs and resets the per-second frame counters
					previewTimer = new Timer();
					previewTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							// Stops itself once running is false; the current tick still logs and
							// resets the counters.
							if (!running) {
								if (previewTimer != null) {
									previewTimer.cancel();
									previewTimer = null;
								}
							}

							StarLog.v("big_pkt", "cameraGotFrame " + framesCaptured + " uploadFrame " + framesUploaded);
							framesCaptured = 0;
							framesUploaded = 0;
						}
					}, 0, 1000);

				}
			} catch (Exception e) {
				StarLog.d(TAG, "CameraChanged_error");
				e.printStackTrace();
				StarLog.e("Exception", e.getMessage());
			} finally {
				switching = false;
			}

    	} catch (Exception e) {
    		StarLog.e("StarCamera", e.getMessage());
    	} finally {
    		switching = false;
    	}
    }


	/**
	 * Computes the clockwise angle that turns a preview frame upright for the current display
	 * rotation and stores it in cameraRotation. Example: front camera orientation 270 at
	 * ROTATION_90 gives (270+90)%360 = 0; back camera 90 at ROTATION_90 gives (90-90+360)%360 = 0.
	 */
	@SuppressLint("NewApi")
	private void updateRotation(int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int rotation = wm.getDefaultDisplay().getRotation();
		int degree = 0;
		switch (rotation) {
			case Surface.ROTATION_0:
				degree = 0;
				break;
			case Surface.ROTATION_90:
				degree = 90;
				break;
			case Surface.ROTATION_180:
				degree = 180;
				break;
			case Surface.ROTATION_270:
				degree = 270;
				break;
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			cameraRotation = (info.orientation + degree) % 360;

		} else {
			cameraRotation = (info.orientation - degree + 360) % 360;
		}
		StarLog.d(TAG," cameraID="+cameraId+"| deviceRotation="+rotation+"|cameraRotation = " + cameraRotation);
	}


	/**
	 * Result of getPreviewSizes, one entry per camera index; rebuilt on each call.
	 */
	private static List cameraSizes=null;
	/**
	 * Only checks that at least one camera exists; the context is not used. An exception from the
	 * count query is treated as no camera.
	 */
	private boolean hasCamera(Context context) {
		try {
			if (Camera.getNumberOfCameras() <= 0) {
				StarLog.e(TAG, "no camera on this device");
				return false;
			}
		}catch (Exception e){
			StarLog.e("StarCamera",e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Sorts Camera.Size lists in place by ascending area, width*height; equal areas keep their
	 * order because Collections.sort is stable.
	 */
	static class SortList {
		public void sort(List list) {
			//排序
			Collections.sort(list,new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					return compareSizes((Camera.Size) lhs, (Camera.Size) rhs);
				}
				public int compareSizes(Camera.Size o1, Camera.Size o2) {
					return o1.width*o1.height-o2.width*o2.height;
				}
			});
		}
	}

	/**
	 * Opens each camera in turn to list its preview sizes, smallest area first. A camera that
	 * fails to open adds null, so list positions stay aligned with camera ids; Camera.open throws
	 * for a camera already held, including one this class has open.
	 */
	public static List getPreviewSizes() {
		cameraSizes = new ArrayList();
		try {
			int cameraCount = Camera.getNumberOfCameras();
			if (cameraCount > 0) {
				for (int cameraID = 0; cameraID < cameraCount; cameraID++) {
					try {
						Camera camera = Camera.open(cameraID);
						if (camera != null) {
							List<Camera.Size> camlist = camera.getParameters().getSupportedPreviewSizes();
							//排序
							SortList list = new SortList();
							list.sort(camlist);

							List<Size>  tmp = new ArrayList();
							for (int i = 0; i < camlist.size(); ++i) {
								Size s = new Size(camlist.get(i).width, camlist.get(i).height);
								tmp.add(s);
								StarLog.d("StarCamera", "Camera index "+cameraID+" Preview Size:" + s.width + "x" + s.height);
							}
							cameraSizes.add(tmp);
						}
						camera.release();
					} catch (RuntimeException e) {
						e.printStackTrace();
						cameraSizes.add(null);
					}
				}
			}
		}catch (Exception e){
			StarLog.e("StarCamera",e.getMessage());
		}

		return cameraSizes;
	}

	/**
	 * Creates the single instance on first call.
	 */
	public static StarCamera getInstance() {
		if (instance == null) {
			instance = new StarCamera();
		}
		return instance;
	}

	/**
	 * Consumers registered through start or resume; the camera stays open while this list is
	 * non-empty. Copy-on-write lets checkFrames iterate while consumers are added or removed.
	 */
	private List<EncodeShareObject> shareObjects = new CopyOnWriteArrayList();

	/**
	 * config holds the working size updated by selectPreviewSize, the frame period and p;
	 * previewConfig keeps the originally requested size.
	 */
	private StarCameraConfig config;
	private StarCameraConfig previewConfig;
	private boolean useTimer = false;

	/**
	 * Cleared by setFrameRate for rates below 1: frames are still captured but no longer forwarded
	 * to consumers.
	 */
	private AtomicBoolean sending = new AtomicBoolean(true);
	

	/**
	 * Per-second counters reset by previewTimer; framesUploaded is incremented on every
	 * checkFrames call, and framesCaptured also drives stall detection.
	 */
	int framesCaptured = 0;
	int framesUploaded = 0;
	/**
	 * Advanced once per consumer per forwarded frame, so two consumers use two indices for each
	 * frame.
	 */
	private int frameIndex = 0;
	private byte[] lastFrame;
	/**
	 * framesCaptured as seen on the last checkFrames pass; equality means no new frame arrived
	 * since then.
	 */
	private int lastFramesCaptured = -1;

	/**
	 * Consecutive checks without a new frame; on the tenth a reopen is attempted and the count
	 * restarts.
	 */
	private int stallCount = 0;
	private Timer checkTimer;
	Timer previewTimer;
	/**
	 * Any running check timer is cancelled first so only one check loop exists. The interval is
	 * read from config.frameTime when the timer is scheduled.
	 */
	private void startCheckTimer() {
		if (this.checkTimer != null) {
			this.checkTimer.cancel();
			this.checkTimer = null;
		}
		this.checkTimer = new Timer();
		this.checkTimer.schedule(new TimerTask() {
									 @Override
									 public void run() {
										 checkFrames();
									 }
								 }, 0, this.config.frameTime);
    }
    
    /**
     * Forwards lastFrame to every consumer when a new frame has arrived since the previous call,
     * and counts stalls otherwise. In timer mode this paces output to one frame per tick: with a
     * 66 ms frameTime a 30 fps camera yields about 15 forwarded frames per second, the rest being
     * dropped. Ten stalled ticks in a row reopen the same camera if StarCameraManager reports it
     * available.
     */
    final void checkFrames() {
    	framesUploaded += 1;
    	try {
    		if (!this.running) return;
			if (lastFramesCaptured == framesCaptured) {
				this.stallCount += 1;
				if (this.stallCount == 10) {
					StarLog.d("StarCamera", "Check Camera enable!");
					if (StarCameraManager.isCameraAvailable()) {
						StarLog.d("StarCamera", "Check Camera enable! true");
						this.openCamera(true, cameraId);
					} else {
						StarLog.d("StarCamera", "Check Camera enable! false");
					}
					this.stallCount = 0;
				}
				return;
			}
			lastFramesCaptured = framesCaptured;
			if (this.lastFrame != null) {
				for (EncodeShareObject shareObj: this.shareObjects) {
					if (shareObj == null) continue;
					if (sending.get()) {
						// The same lastFrame array is passed to every consumer.
						shareObj.addWaitRotationData(shareObj.new WaitRotationData(this.lastFrame, null, null));
						shareObj.addCameraFrameIndex(frameIndex++);
					}
				}
			}
    	} catch (Exception e) {
			e.printStackTrace();
			StarLog.e(TAG, e.getMessage());
    	}
	}
	
	/**
	 * Rates below 1 pause forwarding and fall back to 1 fps for the timer. Example: 15 gives
	 * frameTime 1000/15 = 66 ms; 0 sets sending false and frameTime 1000. The timer is only
	 * restarted in timer mode; otherwise only the sending flag changes.
	 */
	@Override
	public void setFrameRate(int fpsRate) {
		StarLog.d("StarCamera", "resetFPS:" + fpsRate);
		if (fpsRate < 1) {
			sending.set(false);
			fpsRate = 1;
		} else {
			sending.set(true);
		}
		if (this.useTimer) {
			this.config.frameTime = 1000 / fpsRate;
			this.startCheckTimer();
		}
	}


    /**
     * True between start or resume and releaseCamera; openCamera, checkFrames and previewTimer all
     * stop working when it is false.
     */
    Boolean running  =  false;
    public Camera camera = null;
    public int cameraCount = 0;
    public int cameraId = 0;
    public int cameraRotation = 0;
    public int frameSize = 0;
    /**
     * Preview format requested from the camera; the initial buffer size in startCamera assumes its
     * 12 bits per pixel.
     */
    private int previewFormat = ImageFormat.NV21;
    private Context context;
    /**
     * Only the first consumer initialises and opens the camera; later calls just register their
     * shareObject, and their config and timerCheck are ignored. If no camera exists the
     * shareObject is not registered. A defaultCameraIndex of -1 selects camera 1 when there are
     * several, else camera 0.
     */
    @Override
	public void startCamera(Context mycontext, EncodeShareObject shareObject, StarCameraConfig config, boolean timerCheck) {

    	if (this.shareObjects.size() == 0) {
            try {
                StarLog.d("StarCamera","initSDK camera:" + config.width + "|" + config.height + "|" + previewFormat);
                StarLog.d("StarCamera","initSDK camera: frameBufferEnabel " + frameBufferEnabel.get());
                if (!this.hasCamera(mycontext)) return;
                this.running = true;
                this.useTimer = timerCheck;
                this.surfaceTexture = new SurfaceTexture(10);
                this.context = mycontext;
                this.shareObjects.add(shareObject);
                this.config = config;
                if (frameBufferEnabel.get()) {
                    // Initial NV21 buffer for the requested size, e.g. 640*480*3/2 = 460800 bytes;
                    // openCamera regrows it if the chosen size needs more.
                    this.frameBuffer = new byte[config.height * config.width * 3 / 2];
                }

                this.previewConfig = new StarCameraConfig();
                this.previewConfig.height = this.config.height;
                this.previewConfig.width = this.config.width;
                this.lastFrame = null;
                this.cameraCount = Camera.getNumberOfCameras();
                if (SelroBexCore.defaultCameraIndex == -1) {
                    if (this.cameraCount > 1) {
                        this.cameraId = 1;
                    } else {
                        this.cameraId = 0;
                    }
                } else {
                    this.cameraId = SelroBexCore.defaultCameraIndex;
                }

                this.openCamera(true, cameraId);
				// Without timerCheck, checkFrames runs from each preview callback instead.
				if (timerCheck) this.startCheckTimer();


            }catch (Exception e){
                StarLog.e("StarCamera",e.getMessage());
            }
        } else {
            this.shareObjects.add(shareObject);
        }
    }
    private SurfaceTexture surfaceTexture;
    /**
     * Removes the first entry identical (==) to shareObject and releases the camera once no
     * consumers remain; an unregistered object changes nothing. Behaves the same as stopCamera.
     */
    @Override
	public void pauseCamera2(EncodeShareObject shareObject) {
		StarLog.d("StarCamera","pauseCamera()");
        for(EncodeShareObject shareObjectTmp : shareObjects){
            if(shareObjectTmp == shareObject){
                this.shareObjects.remove(shareObjectTmp);
                break;
            }
        }
        if (this.shareObjects.size() == 0) {
			releaseCamera();
        }
		
	}

    /**
     * Picks the smallest supported size by area whose width and height both reach the request, and
     * stores it in config. Example: supported 640x480, 1280x720, 1920x1080 with a 1000x700 request
     * yields 1280x720. Returns false when none fits, when parameters is unset or the list is
     * empty.
     */
    @Override
	public boolean selectPreviewSize(int width, int height){
    	try {

			List<Camera.Size> list = parameters.getSupportedPreviewSizes();
			SortList sortList = new SortList();
			sortList.sort(list);
			for (int i = 0; i < list.size(); ++i) {
				Camera.Size s = list.get(i);
				StarLog.d(TAG,"Preview Size:" + s.width + "x" + s.height);
			}
			// After the area sort the first entry can still be wider than the last, so the scan
			// direction follows which end is wider.
			if (list.get(0).width > list.get(list.size() - 1).width) {
				// 如果排在前面的尺寸大，则从后往前找
				for(int i = list.size() - 1; i >= 0; --i) {
					Camera.Size s = list.get(i);
					if (s.width >= width && s.height >= height) {
						config.width = s.width;
						config.height = s.height;
						return true;		
					}
				}
			} else {
				// 如果排在后面的尺寸大，则从前往后找
				for(int i = 0; i < list.size(); ++i) {
					Camera.Size s = list.get(i);
					if (s.width >= width && s.height >= height) {
						config.width = s.width;
						config.height = s.height;
						return true;
					}
				}
			}
		}catch (Exception e){
			StarLog.e("StarCamera",e.getMessage());
			return false;
		}

		

		return false;
    }    

    /**
     * Compares the camera index with CAMERA_FACING_FRONT rather than reading CameraInfo.facing, so
     * it returns 1 exactly when cameraId is 1.
     */
    @Override
	public int isFrontCamera(){

		try {
			return this.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT ? 1 : 0;
		}catch (Exception e){
			StarLog.e("StarCamera",e.getMessage());
			return 0;
		}
    };

    /**
     * Same angle rule as updateRotation, but when the camera is not running it first applies the
     * default-camera choice so the result matches the camera startCamera would open. Returns the
     * angle, or 0 if any query throws.
     */
    @Override
	public int updateCameraRotation(Context context){
		try {
			this.cameraCount = Camera.getNumberOfCameras();
			if (!this.running) {
				if (SelroBexCore.defaultCameraIndex == -1) {
					if (this.cameraCount > 1) {
						this.cameraId = 1;
					} else {
						this.cameraId = 0;
					}
				} else {
					this.cameraId = SelroBexCore.defaultCameraIndex;
				}
			}
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, info);
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			int rotation = wm.getDefaultDisplay().getRotation();
			int degree = 0;
			switch (rotation) {
				case Surface.ROTATION_0:
					degree = 0;
					break;
				case Surface.ROTATION_90:
					degree = 90;
					break;
				case Surface.ROTATION_180:
					degree = 180;
					break;
				case Surface.ROTATION_270:
					degree = 270;
					break;
			}
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				this.cameraRotation = (info.orientation + degree) % 360;

			} else {
				this.cameraRotation = (info.orientation - degree + 360) % 360;
			}
			StarLog.d(TAG," cameraID=" + cameraId + "| deviceRotation=" + rotation + "|cameraRotation = " + cameraRotation);
			return this.cameraRotation;
		}catch (Exception e){
			StarLog.e("StarCamera",e.getMessage());
			return 0;
		}

	}
	
	/**
	 * Takes effect the next time a camera is opened; the flag is also read per frame and at
	 * release.
	 */
	@KeepMe
	public static void setFrameBufferEnable(boolean enable) {
		frameBufferEnabel.set(enable);
	}

	@Override
	public boolean isRunning() {
		return this.running;
	}

	@Override
	public int getCameraId() {
		return this.cameraId;
	}

	/**
	 * Returns the angle cached by the last applyParameters or updateCameraRotation; the context is
	 * not used.
	 */
	@Override
	public int getCameraRotation(Context context) {
		return cameraRotation;
	}

	@Override
	public StarCameraConfig getConfig() {
		return this.config;
	};

    /**
     * Runs on the camera callback thread. In buffer mode the same buffer is queued again at once,
     * since without a queued buffer no further frames are delivered; lastFrame then refers to
     * memory the camera fills next.
     */
    @Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		this.framesCaptured += 1;
		if (frameBufferEnabel.get()) {
			camera.addCallbackBuffer(frameBuffer);
		}

		this.lastFrame = data;
		if (!this.useTimer) {
			this.checkFrames();
		}
	}
	/**
	 * Toggles between cameras 0 and 1; a request while a switch is in progress is dropped.
	 * switching is cleared by openCamera's finally blocks and by releaseCamera.
	 */
	@Override
	public void switchCamera() {
		StarLog.d("StarCamera","switchCamera()");
		if (this.switching) return;
		this.switching = true;
		this.openCamera(false, -1);
	}
	@Override
	public void switchCamera(int camera_index) {
		StarLog.d("StarCamera","switchCamera("+camera_index+")");
		if (this.switching) return;
		this.switching = true;
		this.openCamera(false, camera_index);
	}
	private boolean switching = false;
	/**
	 * Re-registers a consumer and, if it is the only one, reopens the camera with the stored
	 * config, the previous timer mode and the default camera choice. Needs an earlier startCamera,
	 * since config comes from it; without one the failure is caught and logged.
	 */
	@Override
	public void resumeCamera(EncodeShareObject shareObject) {
		StarLog.d("StarCamera","resumeCamera()");
		shareObjects.add(shareObject);
        if (this.shareObjects.size() == 1) {
            try {
                this.running = true;
				this.useTimer = this.useTimer;
                this.surfaceTexture = new SurfaceTexture(10);
                this.previewConfig = new StarCameraConfig();
                this.previewConfig.height = this.config.height;
                this.previewConfig.width = this.config.width;
                this.lastFrame = null;
                this.cameraCount = Camera.getNumberOfCameras();
                if (SelroBexCore.defaultCameraIndex == -1) {
                    if (this.cameraCount > 1) {
                        this.cameraId = 1;
                    } else {
                        this.cameraId = 0;
                    }
                } else {
                    this.cameraId = SelroBexCore.defaultCameraIndex;
                }

                this.openCamera(true, cameraId);
				if (this.useTimer) this.startCheckTimer();


            }catch (Exception e){
                StarLog.e("StarCamera",e.getMessage());
            }
        }
	}
	/**
	 * Removes the consumer by identity and releases the camera when the last one leaves.
	 */
	@Override
	public void stopCamera(EncodeShareObject shareObject) {
		StarLog.d(TAG,"stopCamera()");
		for(EncodeShareObject shareObjectTmp : shareObjects){
			if(shareObjectTmp == shareObject){
				this.shareObjects.remove(shareObjectTmp);
				break;
			}
		}
		if (this.shareObjects.size() == 0) {
			releaseCamera();
		}
		
	}

	/**
	 * Cancels both timers, stops preview, detaches the callback matching the current buffer mode
	 * and releases the device. running and switching are cleared in finally even if a step throws,
	 * so later start or resume calls begin from a stopped state.
	 */
	private void releaseCamera() {
		try {
			StarLog.d("StarCamera","stopCamera(0)");
			if (this.checkTimer != null) {
				this.checkTimer.cancel();
				this.checkTimer = null;
				StarLog.d("StarCamera","stopCamera(1)");
			}
			if (this.previewTimer != null) {
				this.previewTimer.cancel();
				this.previewTimer = null;
			}
			if (this.camera != null) {

			    if (this.surfaceTexture != null){
					this.surfaceTexture = null;
				}

				this.camera.stopPreview();
				if (frameBufferEnabel.get()) {
					this.camera.setPreviewCallbackWithBuffer(null);
					this.frameBuffer = null;
				} else {
					this.camera.setPreviewCallback(null);
				}
				this.camera.release();
                this.camera = null;
				StarLog.d("StarCamera","stopCamera(2)");
			}
		} catch (Exception e) {
			e.printStackTrace();
			StarLog.e("Exception", e.getMessage());
		}  finally {
			this.running = false;
			this.switching = false;
		}
	}
}
