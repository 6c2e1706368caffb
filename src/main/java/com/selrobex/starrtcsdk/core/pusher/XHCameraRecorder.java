/*
 * Captures camera frames for a real-time session, converts each into a big and optionally a small
 * NV12 image, shows them locally through pushVideoFrame, and sends them either raw through
 * sendPacket or through a hardware encoder whose output goes out through sendData. init reads the
 * session settings, starts a once-a-second frame counter log and, when hardware encoding is on,
 * builds the big encoder sized for the current camera rotation. start creates a fresh
 * EncodeShareObject, opens the camera into it and runs VideoCodecThread; initThread then starts
 * the encoder input and output threads and sends sps/pps, or without hardware encoding the audio
 * config is sent directly. All threads share that object's queues and the isWorking and
 * isRecording flags, and each loop calls stop() once it sees isWorking cleared; hasStoped makes
 * stop's teardown run once per init.
 */
package com.selrobex.starrtcsdk.core.pusher;

import android.annotation.SuppressLint;
import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.camera.StarCameraConfig;
import com.selrobex.starrtcsdk.core.camera.StarCameraManager;
import com.selrobex.starrtcsdk.core.hard_codec.StarHardDecoder;
import com.selrobex.starrtcsdk.core.hard_codec.StarHardEncoder;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.utils.StarLog;
import com.selrobex.starrtcsdk.core.videosrc.StarVideoData;
import com.selrobex.starrtcsdk.core.videosrc.XHVideoSourceCallback;
import com.selrobex.starrtcsdk.core.videosrc.XHVideoSourceManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements IXHRecorder on top of the StarCameraManager singleton and SelroBexCore; init must
 * come before start, because start relies on mediaType, theContext and fpsBig set there.
 */
@KeepMe
public class XHCameraRecorder implements IXHRecorder{
    /**
     * Adds this instance's toString to the tag, so log lines from two recorders alive at once can
     * be told apart.
     */
    public String TEXTTAG = "XHCameraRecorder"+this;
    /**
     * Replaced on every start(). pause, resume and stop hand it to the camera manager, so calling
     * them before start passes null. VideoCodecThread, initThread and the encoder threads all read
     * frames and frame indices from its queues.
     */
    private EncodeShareObject shareObject;
    public Context theContext;

    public StarAudioConfig audioConfig;//初始化时传入

    public XHConstants.XHCropTypeEnum starCropTypeEnum;
    public XHConstants.XHRtcMediaTypeEnum mediaType;

    public String pusherType;
    /**
     * Set true only by start and cleared by init and stop. Every worker loop checks it before each
     * item, then calls stop() and exits when it is false.
     */
    public AtomicBoolean isWorking = new AtomicBoolean(false);
    /**
     * Makes stop's body run once: the first call sets it and later calls return at once. init
     * clears it so the recorder can run again.
     */
    public AtomicBoolean hasStoped = new AtomicBoolean(false);
    /**
     * Gates whether converted frames are sent or queued for encoding; while false,
     * VideoCodecThread still pushes frames for local display. isWorking() reports this flag.
     */
    public AtomicBoolean isRecording= new AtomicBoolean(false);

    /**
     * Camera rotation in degrees, read in init only when hardware encoding is on. It picks the
     * width/height order of the big encoder and the landscape or portrait sps/pps in initThread; a
     * value of 0 or 180 means landscape.
     */
    private int neetRotation = 0;
    /**
     * Runs on its own Timer thread and is cancelled in stop.
     */
    Timer fpsTimer;
    /**
     * Copied from SelroBexCore in init. bitrateBig is multiplied by 1000 before it reaches the
     * encoder, so 800 becomes 800000.
     */
    public int fpsBig;
    public int bitrateBig;

    /**
     * Created in init only when hardware encoding and video are enabled. The encoder threads copy
     * it into a local before use, because stop can set it to null from another thread.
     */
    public StarHardEncoder hardEncoder;
    public StarHardEncoder hardEncoderSmall;
    public StarHardDecoder hardDecoder;
    public StarHardDecoder hardDecoderSmall;

    /**
     * Holds the VideoCodecThread's own big buffer by reference, not a copy, so the next conversion
     * overwrites what it points at.
     */
    public byte[] rotationDataNV12;
    /**
     * Null for SMALL_NONE crop types or when no small buffer exists; otherwise it holds
     * VideoCodecThread's small buffer by reference.
     */
    public byte[] rotationDataNV12Small;

    /**
     * cameraCount counts frames taken by VideoCodecThread, and fpsCount counts encoded packets
     * sent by MediaCodecOutputThread. The fpsTimer task logs both and resets them to zero every
     * second.
     */
    int cameraCount=0;
    int fpsCount = 0;
    /**
     * Passed through to every SelroBexCore call that sends or pushes data; it stays -1 until init
     * sets it.
     */
    private int oid = -1;

    public XHCameraRecorder(){
    }


    @Override
    public void encodeLevelDown(int width,int height){
        StarLog.d(TEXTTAG,"encodeLevelDown:"+width+"/"+height);
        if(this.hardEncoder!=null){
            this.hardEncoder.resetEncodeConfig(width*1000,height);
        }
    }

    /**
     * Set by stop to tell VideoCodecThread to drop its conversion buffers. The thread clears it
     * again once it has done so, which happens only on the raw, no-callback path.
     */
    private boolean arrNeedDestory = false;

    @Override
    public void init(Context context, StarAudioConfig starAudioConfig, XHConstants.XHCropTypeEnum starCropTypeEnum, String pusherType, XHConstants.XHRtcMediaTypeEnum mediaType , int oid){
        StarLog.d(TEXTTAG," init:"+starCropTypeEnum+"|"+pusherType);
        this.pusherType = pusherType;
        this.mediaType = mediaType;
        // Keeps the application context instead of the caller's, and uses it for every later
        // camera rotation query.
        this.theContext = context.getApplicationContext();
        this.audioConfig = starAudioConfig;
        this.starCropTypeEnum = starCropTypeEnum;
        this.fpsBig = SelroBexCore.fpsBig;
        this.bitrateBig = SelroBexCore.bitRateBig;
        this.oid = oid;

        // Clears the flags that a previous stop left set, so stop's guard and the worker loops
        // start fresh.
        hasStoped.set(false);
        isWorking.set(false);

        // 每秒统计一次帧数
        fpsTimer = new Timer();
        // First runs one second after init and then once a second, until stop cancels it.
        fpsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                StarLog.d(TEXTTAG," fpsCount:"+fpsCount+"/"+cameraCount);
                cameraCount=0;
                fpsCount = 0;
            }
        },1000,1000);
        // Audio-only sessions skip rotation and encoder setup altogether.
        if(mediaType== XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_ONLY
                || mediaType==XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO){
            try{
                if(SelroBexCore.isHardEncode()) {
                    neetRotation = StarCameraManager.getInstance().updateCameraRotation(theContext);
                    StarLog.d("StarVideoPusher"," neetRotation:"+neetRotation);
                    if (SelroBexCore.videoEnable) {//如果启用视频
                        // At rotation 0 or 180 the encoder width is the larger side, so with
                        // bigVideoW=480 and bigVideoH=640 it is 640x480; at 90 or 270 it becomes
                        // 480x640.
                        if (neetRotation % 180 == 0) {
                            this.hardEncoder = new StarHardEncoder(Math.max(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH),
                                    Math.min(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH), fpsBig, bitrateBig * 1000, SelroBexCore.gopBig);
                        } else {
                            this.hardEncoder = new StarHardEncoder(Math.min(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH),
                                    Math.max(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH), fpsBig, bitrateBig * 1000, SelroBexCore.gopBig);
                        }
                    }
                }
            }catch (Exception e){
                // Any failure here turns hardware encoding off globally and releases the codecs.
                // start() then takes the software branch and sends raw frames with sendPacket.
                e.printStackTrace();
                StarLog.e(TEXTTAG, "HardEncoderBig error need stop!" + e.getMessage());
                SelroBexCore.setHardEncode(false);
                if (null != hardEncoder) {
                    hardEncoder.stop();
                    hardEncoder = null;
                }
                if (null != hardDecoder) {
                    hardDecoder.stop();
                    hardDecoder = null;
                }
            }
        }

    }
    @Override
    public boolean isWorking(){
        // Reports isRecording, not isWorking, so a paused recorder that is still running reports
        // false.
        return isRecording.get();
    }

    @Override
    public void pause(){
        StarLog.d(TEXTTAG,"pause!!!!!!!");
        // Stops sending and encoding at once. VideoCodecThread keeps converting and pushing
        // preview frames, because it checks this flag for every frame.
        isRecording.set(false);
        if(mediaType== XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_ONLY
                || mediaType==XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO){
            // Only video media types opened the camera, so only they pause it.
            StarCameraManager.getInstance().pauseCamera2(shareObject);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void resume(){
        StarLog.d(TEXTTAG,"resume!!!!!!!");
        // Set before the camera resumes, so the first frames after resume are already sent.
        isRecording.set(true);
        if(mediaType== XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_ONLY
                || mediaType==XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO){
            StarCameraManager.getInstance().resumeCamera(shareObject);
        }
    }

    @Override
    public void start(){
        StarLog.d(TEXTTAG,"start!!!!!!!");
        isWorking.set(true);
        isRecording.set(true);
        startCodecAndPushThread();
    }
    @SuppressLint("NewApi")
    @Override
    public void stop(){
        StarLog.d(TEXTTAG,"stop !!!!!!!");
        StarLog.d(TEXTTAG,"hasStoped !!!!!!!"+hasStoped);
        // Absorbs the repeated calls that come from each worker thread as it exits, as well as
        // explicit calls.
        if(hasStoped.get()){
            return;
        }
        hasStoped.set(true);
        if(isRecording.get()){
            isRecording.set(false);
        }
        if(this.shareObject!=null){
            // Resets the share object before the codecs are stopped and set to null. The encoder
            // threads read hardEncoder into a local, so a null here ends their loops.
            this.shareObject.reset();
            StarLog.d(TEXTTAG,"stop shareObject");
        }
        if(hardEncoder!=null){
            hardEncoder.stop();
            hardEncoder = null;
            StarLog.d(TEXTTAG,"stop hardEncoder");
        }
        if(hardEncoderSmall!=null){
            hardEncoderSmall.stop();
            hardEncoderSmall = null;
            StarLog.d(TEXTTAG,"stop hardEncoderSmall");
        }
        if(hardDecoder!=null){
            hardDecoder.stop();
            hardDecoder = null;
            StarLog.d(TEXTTAG,"stop hardDecoder");
        }
        if(hardDecoderSmall!=null){
            hardDecoderSmall.stop();
            hardDecoderSmall = null;
            StarLog.d(TEXTTAG,"stop hardDecoderSmall");
        }
        // Read by VideoCodecThread after its next raw conversion, where it drops its buffers.
        arrNeedDestory = true;
        // Clearing this makes every worker loop call stop() on its next check and exit; those
        // calls return at once through the hasStoped guard.
        isWorking.set(false);
        if(mediaType== XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_ONLY
                || mediaType==XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO){
            StarCameraManager.getInstance().stopCamera(shareObject);
            StarLog.d(TEXTTAG,"stop stopCamera");
        }
        if(fpsTimer!=null) {
            StarLog.d(TEXTTAG,"stop fpsTimer");
            fpsTimer.cancel();
        }

        // Passes 0 and this recorder's oid to setDownloadConfig as the final teardown step.
        SelroBexCore.getInstance().setDownloadConfig(0,oid);
        StarLog.d(TEXTTAG,"stop OK");
    }


    /**
     * Runs on the caller's thread from start. It starts the camera and VideoCodecThread for video
     * sessions, then starts initThread or sends the audio config directly.
     */
    private void startCodecAndPushThread(){
        shareObject = new EncodeShareObject();
        if (this.mediaType == XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_ONLY
                || this.mediaType == XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO) {
            if (SelroBexCore.videoEnable) {
                StarLog.d(TEXTTAG,"VideoCodecThread start!");
                StarCameraConfig config = new StarCameraConfig();
                config.width = SelroBexCore.cameraPreviewW;
                config.height = SelroBexCore.cameraPreviewH;
                config.p = SelroBexCore.cameraPreviewFramrate;
                // Frame interval in milliseconds from integer division: 15 fps gives 66 ms and 30
                // fps gives 33 ms. An fpsBig of 0 would throw ArithmeticException.
                config.frameTime = 1000 / fpsBig;
                // The camera manager fills shareObject with frames that VideoCodecThread then
                // takes.
                StarCameraManager.getInstance().startCamera(theContext, this.shareObject,config, SelroBexCore.ctrlFps);
                new Thread(new VideoCodecThread(this.shareObject)).start();
            }
        }
        // With hardware encoding the audio config goes out from initThread together with sps/pps.
        // Otherwise it is sent here with null sps/pps and zero lengths, along with the current
        // camera rotation, or 0 for audio-only sessions.
        if (SelroBexCore.isHardEncode()) {
            new Thread(new initThread(this.shareObject)).start();
        }else{
            int roation = 0;
            if(this.mediaType== XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_ONLY
                    || this.mediaType==XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO){
                roation = StarCameraManager.getInstance().updateCameraRotation(theContext);
            }
            SelroBexCore.getInstance().sendAudioData(audioConfig, null, 0, null, 0, null, 0, null, 0 ,pusherType,roation,oid);
        }
    }


    /**
     * Takes each camera frame, converts it to NV12 big and small images, and pushes them for
     * display. While recording and not in preview mode it also queues the big image for the
     * hardware encoder or sends raw images with sendPacket (true for big, false for small).
     */
    class VideoCodecThread implements Runnable {
        private EncodeShareObject shareObject;

        public VideoCodecThread(EncodeShareObject shareObject){
            this.shareObject = shareObject;
        }
        @SuppressLint("NewApi")
        @Override
        public void run() {
            // NV12 takes width*height*3/2 bytes, so 320x240 needs 115200 bytes. A zero dimension
            // leaves the buffer null and turns that stream off.
            byte[] smallData = null;
            if(SelroBexCore.smallVideoH != 0 && SelroBexCore.smallVideoW != 0){
                smallData = new byte[SelroBexCore.smallVideoH*SelroBexCore.smallVideoW*3/2];
            }
            byte[] bigData = null;
            if(SelroBexCore.bigVideoH != 0 && SelroBexCore.bigVideoW != 0){
                bigData = new byte[SelroBexCore.bigVideoH*SelroBexCore.bigVideoW*3/2];
            }
            XHVideoSourceCallback sourceCallback = XHVideoSourceManager.getInstance().getVideoSourceCallback();
            long videoIndex = 0;
            while (true) {
                // Checked before every frame, so a stop from any thread ends this loop on its next
                // pass.
                if(!XHCameraRecorder.this.isWorking.get()){
                    XHCameraRecorder.this.stop();
                    break;
                }
                StarLog.v(TEXTTAG,"takeWaitRotationData!");
                // An empty source array from the share object is the signal to end the loop
                // without calling stop.
                EncodeShareObject.WaitRotationData data = this.shareObject.takeWaitRotationData();
                if(data.getSourceData().length==0){
                    break;
                }
                // With neither buffer allocated there is nothing to convert into, so the thread
                // ends. After stop drops both buffers, this is the path it leaves by.
                if(smallData==null && bigData==null){
                    return;
                }
                // Taken right after the frame so the index stays paired with it; this index goes
                // to the encoder together with the big frame.
                int cameraIndex = this.shareObject.takeCameraFrameIndex();
                // Read on every frame, so a device rotation changes orientation and output size
                // from the next frame on.
                int roation = StarCameraManager.getInstance().getCameraRotation(theContext);
                StarLog.d(TEXTTAG,"VideoCodecThread roation "+roation);
                int isFront = StarCameraManager.getInstance().isFrontCamera();
                int dataType = 0;
                byte[] temp1 = data.getSourceData();
                int len1;
                if(temp1 == null){
                    len1 = 0;
                }else {
                    len1 = temp1.length;
                }
                byte[] temp2 = data.getRotatedData();
                int len2;
                if(temp2 == null){
                    len2 = 0;
                }else {
                    len2 = temp2.length;
                }
                byte[] temp3 = data.getExtraData();
                int len3;
                if(temp3 == null){
                    len3 = 0;
                }else {
                    len3 = temp3.length;
                }
                // dataType 0 means only source data is present. Otherwise 1 is chosen when the
                // rotated part is shorter than 3/8 of the source: len1=460800 gives 172800, so
                // len2=100000 picks 1 and len2=230400 picks 2.
                if(temp1!=null && temp2==null && temp3==null){
                    dataType = 0;
                }else if(len1*3/8>len2){
                    dataType = 1;
                }else{
                    dataType = 2;
                }
                // Counted for every frame that gets this far, whether or not it is later sent.
                cameraCount++;
                // Without an external video source callback, the native call writes the big and
                // small images straight into the two buffers.
                if(sourceCallback==null) {
                    StarLog.v("rotateAndCropVideoRawoNV12", StarCameraManager.getInstance().getConfig().width +" "+ StarCameraManager.getInstance().getConfig().height+
                            " "+ bigData.length+" "+smallData +" "+ dataType+" "+temp1 +" "+ len1+
                            " "+temp2 +" "+ len2+" "+temp3 +" "+ len3+
                            " "+starCropTypeEnum.ordinal()+" "+roation +" "+isFront);
                    SelroBexCore.getInstance().rotateAndCropRawToNV12(StarCameraManager.getInstance().getConfig().width, StarCameraManager.getInstance().getConfig().height,
                            bigData,smallData,
                            dataType,temp1,len1,temp2,len2,temp3,len3,
                            starCropTypeEnum.ordinal(),roation,isFront);
                    // The frame just converted still goes out, because rotationDataNV12 keeps its
                    // old reference. On the next pass both buffers are null and the thread
                    // returns.
                    if(XHCameraRecorder.this.arrNeedDestory){
                        XHCameraRecorder.this.arrNeedDestory = false;
                        smallData = null;
                        bigData = null;
                    }
                    if(bigData!=null) {
                        XHCameraRecorder.this.rotationDataNV12 = bigData;
                    }
                    // These SMALL_NONE crop types have no small stream, so the small field is
                    // cleared even if a small buffer exists.
                    if(starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_176BW_320BH_SMALL_NONE ||
                            starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_240BW_320BH_SMALL_NONE ||
                            starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_480BW_480BH_SMALL_NONE ||
                            starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_360BW_640BH_SMALL_NONE ||
                            starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_480BW_640BH_SMALL_NONE ||
                            starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_640BW_640BH_SMALL_NONE ||
                            starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_720BW_1280BH_SMALL_NONE ||
                            starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_1080BW_1920BH_SMALL_NONE ||
                            starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE){
                        XHCameraRecorder.this.rotationDataNV12Small = null;
                    }else{
                        if(smallData!=null){
                            XHCameraRecorder.this.rotationDataNV12Small = smallData;
                        }else{
                            XHCameraRecorder.this.rotationDataNV12Small = null;
                        }
                    }
                    if(XHCameraRecorder.this.rotationDataNV12!=null){
                        StarLog.v(TEXTTAG+"INSERT_VIDEO","rotation "+roation +" size "+SelroBexCore.bigVideoW + "x"+SelroBexCore.bigVideoH+" upload preView"+XHCameraRecorder.this.rotationDataNV12.length);
                        // At 90 or 270 degrees the image is portrait, so width is the smaller
                        // side: a 640x480 big size is pushed as 480x640. At 0 or 180 degrees it is
                        // pushed as 640x480.
                        if(roation != 0 && roation != 180){
                            SelroBexCore.getInstance().pushVideoFrame(1,
                                    Math.min(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH),
                                    Math.max(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH),
                                    XHCameraRecorder.this.rotationDataNV12,
                                    XHCameraRecorder.this.oid
                            );
                            if(XHCameraRecorder.this.rotationDataNV12Small!=null){
                                SelroBexCore.getInstance().pushVideoFrame(0,
                                        Math.min(SelroBexCore.smallVideoW,SelroBexCore.smallVideoH),
                                        Math.max(SelroBexCore.smallVideoW,SelroBexCore.smallVideoH),
                                        XHCameraRecorder.this.rotationDataNV12Small,
                                        XHCameraRecorder.this.oid
                                );
                                StarLog.v(TEXTTAG+"INSERT_VIDEO","upload preViewSmall"+XHCameraRecorder.this.rotationDataNV12Small.length);
                            }
                        }else{
                            SelroBexCore.getInstance().pushVideoFrame(1,
                                    Math.max(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH),
                                    Math.min(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH),
                                    XHCameraRecorder.this.rotationDataNV12,
                                    XHCameraRecorder.this.oid
                            );
                            if(XHCameraRecorder.this.rotationDataNV12Small!=null){
                                SelroBexCore.getInstance().pushVideoFrame(0,
                                        Math.max(SelroBexCore.smallVideoW,SelroBexCore.smallVideoH),
                                        Math.min(SelroBexCore.smallVideoW, SelroBexCore.smallVideoH),
                                        XHCameraRecorder.this.rotationDataNV12Small,
                                        XHCameraRecorder.this.oid
                                );
                                StarLog.v(TEXTTAG+"INSERT_VIDEO","upload preViewSmall"+XHCameraRecorder.this.rotationDataNV12Small.length);
                            }
                        }
                        // Preview pushers only show frames locally; the frames here are never sent
                        // or encoded.
                        if(! XHCameraRecorder.this.pusherType.equals("PUSHER_TYPE_PREVIEW")){
                            if(isRecording.get()) {
                                // With hardware encoding the big frame is queued with its camera
                                // index for MediaCodecInputThread. VOIP types send no small
                                // stream, and other types send the small image raw with
                                // sendPacket(false).
                                if (SelroBexCore.isHardEncode()) {
                                    if (XHCameraRecorder.this.pusherType.equals("PUSHER_TYPE_VOIP")
                                            || XHCameraRecorder.this.pusherType.equals("PUSHER_TYPE_VOIP_P2P")) {
                                        if(XHCameraRecorder.this.rotationDataNV12!=null) {
                                            this.shareObject.addEncodeFrameIndex(cameraIndex);
                                            this.shareObject.addWaitEncodeData(XHCameraRecorder.this.rotationDataNV12);
                                        }
                                    } else {
                                        if(XHCameraRecorder.this.rotationDataNV12!=null) {
                                            this.shareObject.addEncodeFrameIndex(cameraIndex);
                                            this.shareObject.addWaitEncodeData(XHCameraRecorder.this.rotationDataNV12);
                                        }
                                        if(XHCameraRecorder.this.rotationDataNV12Small!=null) {
                                            StarLog.v(TEXTTAG+"INSERT_VIDEO","upload pushVideoRawSmall"+XHCameraRecorder.this.rotationDataNV12Small.length);
                                            SelroBexCore.getInstance().sendPacket(false, XHCameraRecorder.this.rotationDataNV12Small, XHCameraRecorder.this.rotationDataNV12Small.length,XHCameraRecorder.this.oid);
                                        }
                                    }
                                } else {
                                    if (XHCameraRecorder.this.rotationDataNV12 != null) {
                                        if(XHCameraRecorder.this.rotationDataNV12.length>0) {
                                            StarLog.v(TEXTTAG+"INSERT_VIDEO", "upload pushVideoRaw"+XHCameraRecorder.this.rotationDataNV12.length+" oid="+XHCameraRecorder.this.oid);
                                            SelroBexCore.getInstance().sendPacket(true, XHCameraRecorder.this.rotationDataNV12, XHCameraRecorder.this.rotationDataNV12.length,XHCameraRecorder.this.oid);
                                        }
                                    }
                                    if (XHCameraRecorder.this.pusherType.equals("PUSHER_TYPE_VOIP")
                                            || XHCameraRecorder.this.pusherType.equals("PUSHER_TYPE_VOIP_P2P")) {
                                    } else {
                                        if (XHCameraRecorder.this.rotationDataNV12Small != null) {
                                            if(XHCameraRecorder.this.rotationDataNV12Small.length>0) {
                                                StarLog.v(TEXTTAG+"INSERT_VIDEO", "upload pushVideoRawSmall"+XHCameraRecorder.this.rotationDataNV12Small.length+" oid="+XHCameraRecorder.this.oid);
                                                SelroBexCore.getInstance().sendPacket(false, XHCameraRecorder.this.rotationDataNV12Small, XHCameraRecorder.this.rotationDataNV12Small.length,XHCameraRecorder.this.oid);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }else{// 有视频源回调时，先交给回调处理，再推送处理后的数据
                    // In the callback path only the big image is converted here. The small one is
                    // cut from the callback's output further down.
                    StarLog.v(TEXTTAG+"rotateAndCropToNV12", StarCameraManager.getInstance().getConfig().width +" "+ StarCameraManager.getInstance().getConfig().height+
                            " "+ bigData.length+" "+ dataType+" "+temp1 +" "+ len1+
                            " "+temp2 +" "+ len2+" "+temp3 +" "+ len3+
                            " "+starCropTypeEnum.ordinal()+" "+roation +" "+isFront);
                    SelroBexCore.getInstance().rotateAndCropToNV12(StarCameraManager.getInstance().getConfig().width, StarCameraManager.getInstance().getConfig().height,
                            bigData,dataType,temp1,len1,temp2,len2,temp3,len3,
                            starCropTypeEnum.ordinal(),roation,isFront);
                    if(bigData!=null) {
                        // A new StarVideoData per frame carries the buffer by reference, its index
                        // and an orientation-dependent size: 0 or 180 degrees gives the larger
                        // side as width.
                        StarVideoData videoData = new StarVideoData();
                        videoData.setIndex(videoIndex++);
                        videoData.setData(bigData);
                        videoData.setDataLength(bigData.length);
                        if(roation == 0 || roation == 180){
                            videoData.setWidth(Math.max(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH));
                            videoData.setHeight(Math.min(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH));
                        }else{
                            videoData.setWidth(Math.min(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH));
                            videoData.setHeight(Math.max(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH));
                        }
                        // The callback may return a different array. If its data is null or empty
                        // the frame is skipped entirely, and the loop checks isWorking again.
                        StarVideoData processedData = sourceCallback.onVideoFrame(videoData);
                        if(processedData.getData()==null || processedData.getData().length==0){
                            StarLog.d(TEXTTAG,"BeautyProcessThread Data=null!");
                            continue;
                        }
                        // videoIndex advances twice for each frame that is delivered. The first
                        // frame is given to the callback with index 0 and queued for the encoder
                        // with index 2.
                        videoIndex++;

                        byte[] processedArr = processedData.getData();

                        if(processedArr != null && processedArr.length > 0){
                            if(roation != 0 && roation != 180){
                                SelroBexCore.getInstance().pushVideoFrame(1,
                                        Math.min(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH),
                                        Math.max(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH),
                                        processedArr,
                                        XHCameraRecorder.this.oid
                                );
                                StarLog.v(TEXTTAG+"INSERT_VIDEO_Beauty","big rotation "+roation +" size "+Math.min(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH)
                                        + "x"+ Math.max(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH)+" upload preView"+processedArr.length);
                            }else{
                                SelroBexCore.getInstance().pushVideoFrame(1,
                                        Math.max(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH),
                                        Math.min(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH),
                                        processedArr,
                                        XHCameraRecorder.this.oid
                                );
                                StarLog.v(TEXTTAG+"INSERT_VIDEO_Beauty","big rotation "+roation +" size "+Math.max(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH)
                                        + "x"+Math.min(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH)+" upload preView"+processedArr.length);
                            }
                            if(! XHCameraRecorder.this.pusherType.equals("PUSHER_TYPE_PREVIEW")){
                                if(isRecording.get()) {
                                    if (SelroBexCore.isHardEncode()) {
                                        if (XHCameraRecorder.this.pusherType.equals("PUSHER_TYPE_VOIP")
                                                || XHCameraRecorder.this.pusherType.equals("PUSHER_TYPE_VOIP_P2P")) {
                                            if(processedArr!=null) {
                                                // The long index is narrowed to int because the
                                                // encode queue stores int frame indices.
                                                this.shareObject.addEncodeFrameIndex((int) videoIndex);
                                                this.shareObject.addWaitEncodeData(processedArr);
                                            }
                                        } else {
                                            if(processedArr!=null) {
                                                this.shareObject.addEncodeFrameIndex((int) videoIndex);
                                                this.shareObject.addWaitEncodeData(processedArr);
                                            }
                                        }
                                    } else {
                                        StarLog.v(TEXTTAG+"INSERT_VIDEO_Beauty", "upload pushVideoRaw"+processedArr.length);
                                        SelroBexCore.getInstance().sendPacket(true, processedArr, processedArr.length,XHCameraRecorder.this.oid);
                                    }
                                }
                            }

                        }
                        // SMALL_NONE crop types end the frame here with no small image.
                        if(starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_176BW_320BH_SMALL_NONE ||
                                starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_240BW_320BH_SMALL_NONE ||
                                starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_480BW_480BH_SMALL_NONE ||
                                starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_360BW_640BH_SMALL_NONE ||
                                starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_480BW_640BH_SMALL_NONE ||
                                starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_640BW_640BH_SMALL_NONE ||
                                starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_720BW_1280BH_SMALL_NONE ||
                                starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_1080BW_1920BH_SMALL_NONE ||
                                starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE) {
                        }else{
                            // A new small array is made for every frame, sized width*height*3/2:
                            // 240x320 gives 115200 bytes.
                            int smallSize = SelroBexCore.smallVideoW*SelroBexCore.smallVideoH*3/2;
                            byte[] smallPreview = new byte[smallSize];
                            int width,height;
                            // These are the dimensions of the processed big image, which
                            // cropSmallVideo takes as its source size.
                            if(roation != 0 && roation != 180){
                                width = Math.min(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH);
                                height = Math.max(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH);
                            }else{
                                width = Math.max(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH);
                                height = Math.min(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH);
                            }
                            StarLog.v(TEXTTAG+"resizeToSmall",smallSize+" "+width+" "+height+" "+processedArr.length+" "+starCropTypeEnum.ordinal()+" "+roation);
                            SelroBexCore.getInstance().cropSmallVideo(smallPreview,width,height,processedArr,processedArr.length,starCropTypeEnum.ordinal(),roation);

                            // smallSize is 0 when either small dimension is 0, and then nothing is
                            // pushed or sent.
                            if(smallSize > 0){
                                if(roation != 0 && roation != 180){
                                    SelroBexCore.getInstance().pushVideoFrame(0,
                                            Math.min(SelroBexCore.smallVideoW,SelroBexCore.smallVideoH),
                                            Math.max(SelroBexCore.smallVideoW,SelroBexCore.smallVideoH),
                                            smallPreview,
                                            XHCameraRecorder.this.oid
                                    );
                                    StarLog.v(TEXTTAG+"INSERT_VIDEO_Beauty","small rotation "+roation +" size "+Math.min(SelroBexCore.smallVideoW,SelroBexCore.smallVideoH)
                                            + "x"+Math.max(SelroBexCore.smallVideoW,SelroBexCore.smallVideoH)+" upload preView"+smallSize);
                                }else{
                                    SelroBexCore.getInstance().pushVideoFrame(0,
                                            Math.max(SelroBexCore.smallVideoW,SelroBexCore.smallVideoH),
                                            Math.min(SelroBexCore.smallVideoW,SelroBexCore.smallVideoH),
                                            smallPreview,
                                            XHCameraRecorder.this.oid
                                    );
                                    StarLog.v(TEXTTAG+"INSERT_VIDEO_Beauty","small rotation "+roation +" size "+Math.max(SelroBexCore.smallVideoW,SelroBexCore.smallVideoH)
                                            + "x"+Math.min(SelroBexCore.smallVideoW,SelroBexCore.smallVideoH)+" upload preView"+smallSize);
                                }
                                if(! XHCameraRecorder.this.pusherType.equals("PUSHER_TYPE_PREVIEW")){
                                    if(isRecording.get()) {
                                        // In both encode modes the small image is sent raw with
                                        // sendPacket(false) and never goes through the encoder;
                                        // VOIP types drop it.
                                        if (SelroBexCore.isHardEncode()) {
                                            if (!XHCameraRecorder.this.pusherType.equals("PUSHER_TYPE_VOIP")
                                                    && !XHCameraRecorder.this.pusherType.equals("PUSHER_TYPE_VOIP_P2P")) {
                                                SelroBexCore.getInstance().sendPacket(false, smallPreview, smallPreview.length, XHCameraRecorder.this.oid);
                                            }
                                        } else {
                                            if (XHCameraRecorder.this.pusherType.equals("PUSHER_TYPE_VOIP")
                                                    || XHCameraRecorder.this.pusherType.equals("PUSHER_TYPE_VOIP_P2P")) {
                                            } else {
                                                SelroBexCore.getInstance().sendPacket(false, smallPreview, smallPreview.length, XHCameraRecorder.this.oid);
                                            }
                                        }
                                    }
                                }

                            }



                        }


                    }
                }
            }
            // Reached only when isWorking is cleared or an empty source frame arrives; the
            // both-null buffer case returns without this log.
            StarLog.d(TEXTTAG,"VideoCodecThread need stop!");
        }
    }

    /**
     * Runs once per start, on its own thread. Video sessions start the big encoder's input and
     * output threads, and then the audio config goes out with the sps/pps that match the rotation
     * read in init.
     */
    class initThread implements Runnable {
        private EncodeShareObject shareObject;

        public initThread(EncodeShareObject shareObject){
            this.shareObject = shareObject;
        }

        @Override
        public void run() {
            if(SelroBexCore.isHardEncode()) {
                if (XHCameraRecorder.this.mediaType == XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_ONLY
                        || XHCameraRecorder.this.mediaType == XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO) {
                    if(SelroBexCore.videoEnable) {
                        // Both threads use the recorder's current shareObject, the same one start
                        // created, and read hardEncoder from the recorder.
                        new Thread(XHCameraRecorder.this.new MediaCodecInputThread(XHCameraRecorder.this.shareObject)).start();
                        new Thread(XHCameraRecorder.this.new MediaCodecOutputThread(XHCameraRecorder.this.shareObject)).start();
                    }
                }
                byte[] sps;
                byte[] pps;
                // Uses neetRotation from init, the same value that set the encoder's width/height
                // order, so the parameter sets match the encoder's shape.
                if(neetRotation%180==0) {
                    sps = SelroBexCore.spsLandscape;
                    pps = SelroBexCore.ppsLandscape;
                }else{
                    sps = SelroBexCore.spsPortrait;
                    pps = SelroBexCore.ppsPortrait;
                }
                int roation = 0;
                if(XHCameraRecorder.this.mediaType== XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_ONLY
                        || XHCameraRecorder.this.mediaType==XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO){
                    // The rotation is read again here, so the value sent can differ from
                    // neetRotation if the device turned since init.
                    roation = StarCameraManager.getInstance().updateCameraRotation(XHCameraRecorder.this.theContext);
                }
                // sps and pps are static fields of SelroBexCore; their lengths are read here, so
                // both must be set before this thread runs.
                SelroBexCore.getInstance().sendAudioData(XHCameraRecorder.this.audioConfig, sps, sps.length, pps, pps.length, null, 0, null, 0 ,XHCameraRecorder.this.pusherType,roation,XHCameraRecorder.this.oid);
            }
        }
    }

    /**
     * Feeds queued big NV12 frames and their indices, in matching pairs, into the big hardware
     * encoder.
     */
    class MediaCodecInputThread implements Runnable {
        private EncodeShareObject shareObject;

        public MediaCodecInputThread(EncodeShareObject shareObject){
            this.shareObject = shareObject;
        }

        @Override
        public void run() {
            StarLog.d(TEXTTAG,"MediaCodecInputThread start!");
            while (true) {
                if(!isWorking.get()){
                    StarLog.d(TEXTTAG,"MediaCodecInputThread need stop!");
                    stop();
                    break;
                }
                byte[] data = this.shareObject.takeWaitEncodeData();
                int cameraIndex = this.shareObject.takeEncodeFrameIndex();
                // Copies the field into a local so that a concurrent stop nulling hardEncoder
                // cannot cause a null dereference between the check and the call.
                StarHardEncoder encoder = hardEncoder;
                if(encoder!=null) {
                    encoder.encode(data,cameraIndex);
                }
                // An empty frame is still passed to the encoder before the loop ends.
                if(data.length==0){
                    StarLog.d(TEXTTAG,"MediaCodecInputThread need stop!");
                    break;
                }
            }
            StarLog.d(TEXTTAG,"MediaCodecInputThread stop!!!!");
        }
    }
    /**
     * Takes encoded data from the big encoder, optionally hands it to the hardware decoder with
     * its frame id, and sends it with sendData while counting fpsCount.
     */
    class MediaCodecOutputThread implements Runnable {
        private EncodeShareObject shareObject;

        public MediaCodecOutputThread(EncodeShareObject shareObject){
            this.shareObject = shareObject;
        }

        @Override
        public void run() {
            StarLog.d(TEXTTAG,"MediaCodecOutputThread start!");
            while (true) {
                if(!isWorking.get()){
                    StarLog.d(TEXTTAG,"MediaCodecOutputThread need stop!");
                    stop();
                    break;
                }
                StarHardEncoder encoder = hardEncoder;
                // A null encoder, as after stop, ends the loop without calling stop.
                if(encoder==null){
                    break;
                }
                byte[] data = encoder.takeOutputData();
                if(data.length==0){
                    StarLog.d(TEXTTAG,"MediaCodecOutputThread need stop!");
                    break;
                }
                int frameId = 0;
                try {
                    // Frame ids come from the encoder's pending queue in output order. If the wait
                    // is interrupted, the packet is still sent with frameId 0.
                    frameId = encoder.pendingFrameQueue.take();
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
                // The decoder gets the same packet and frame id only when hardDecode is on and a
                // decoder exists.
                if(SelroBexCore.hardDecode) {
                    if (hardDecoder != null) {
                        hardDecoder.queueFrame(data, frameId);
                    }
                }
                if(data!=null && data.length>0){
                    // Counts only sent packets; the fpsTimer task logs this beside cameraCount
                    // each second.
                    fpsCount++;
                    StarLog.v("INSERT_VIDEO","upload naluData , dataLen="+data.length);
                    SelroBexCore.getInstance().sendData(data,oid);
                }

            }
            StarLog.d(TEXTTAG,"MediaCodecOutputThread  stop!!!!");
        }
    }

    /**
     * Feeds frames from the share object's small queue into hardEncoderSmall. Here the empty check
     * comes before the index is taken, so an empty frame consumes no index and is not encoded.
     */
    class SmallMediaCodecInputThread implements Runnable {
        private EncodeShareObject shareObject;

        public SmallMediaCodecInputThread(EncodeShareObject shareObject){
            this.shareObject = shareObject;
        }

        @Override
        public void run() {
            while (true) {
                if(!isWorking.get()){
                    StarLog.d(TEXTTAG,"SmallMediaCodecInputThread need stop!");
                    stop();
                    break;
                }
                byte[] data = this.shareObject.takeSmallWaitEncodeData();
                if(data.length==0){
                    StarLog.d(TEXTTAG,"SmallMediaCodecInputThread need stop!");
                    break;
                }
                int cameraIndex = this.shareObject.takeSmallEncodeFrameIndex();
                // Uses hardEncoderSmall directly, so this loop needs that encoder to be set for as
                // long as it runs.
                hardEncoderSmall.encode(data,cameraIndex);
            }
            StarLog.d(TEXTTAG,"SmallMediaCodecInputThread stop!!!!");
        }
    }
    /**
     * Sends hardEncoderSmall's output with sendData and, when hardDecode is on, also queues it to
     * hardDecoderSmall, which must then be set.
     */
    class SmallMediaCodecOutputThread implements Runnable {
        private EncodeShareObject shareObject;

        public SmallMediaCodecOutputThread(EncodeShareObject shareObject){
            this.shareObject = shareObject;
        }

        @Override
        public void run() {
            while (true) {
                if(!isWorking.get()){
                    StarLog.d(TEXTTAG,"SmallMediaCodecOutputThread need stop!");
                    stop();
                    break;
                }
                byte[] data = hardEncoderSmall.takeOutputData();
                if(data.length==0){
                    StarLog.d(TEXTTAG,"SmallMediaCodecOutputThread need stop!");
                    break;
                }
                int frameId = 0;
                try {
                    // If the wait is interrupted, frameId stays 0 and the packet is still decoded
                    // and sent.
                    frameId = hardEncoderSmall.pendingFrameQueue.take();
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
                if(SelroBexCore.hardDecode) {
                    hardDecoderSmall.queueFrame(data, frameId);
                }
                if(data!=null && data.length>0){
                    StarLog.v("INSERT_VIDEO","upload naluDataSmall , dataLen="+data.length);
                    SelroBexCore.getInstance().sendData(data,oid);
                }

            }
            StarLog.d(TEXTTAG,"SmallMediaCodecOutputThread  stop!!!!");
        }
    }

}
