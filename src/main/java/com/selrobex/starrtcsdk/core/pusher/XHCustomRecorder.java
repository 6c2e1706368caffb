/*
 * Turns frames supplied by the application into NV12 video for local preview and for sending, with
 * an optional hardware encoder. Callers fill frames through fillData_NV21 or fillData_YUV_420_888,
 * and each frame and its running index go onto the EncodeShareObject queues. VideoCodecThread
 * drains those queues and, through SelroBexCore, rotates, crops and mirrors each frame into a big
 * and a small NV12 buffer. Converted frames are pushed to preview and, while recording, are either
 * sent raw or queued for MediaCodecInputThread, whose encoded output MediaCodecOutputThread sends
 * on. The expected order is init, then start, then fills; pause and resume toggle sending, and
 * stop tears everything down once.
 */
package com.selrobex.starrtcsdk.core.pusher;

import android.annotation.SuppressLint;
import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.hard_codec.StarHardDecoder;
import com.selrobex.starrtcsdk.core.hard_codec.StarHardEncoder;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.utils.StarLog;
import com.selrobex.starrtcsdk.core.videosrc.StarVideoData;
import com.selrobex.starrtcsdk.core.videosrc.XHVideoSourceCallback;
import com.selrobex.starrtcsdk.core.videosrc.XHVideoSourceManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 可自定义采集数据的采集类
 * 通过fill数据方法传入自采集的视频数据
 */
@KeepMe
public class XHCustomRecorder implements IXHRecorder {
    /**
     * Log tag for most of this class's StarLog calls; some per-frame logs use their own tags.
     */
    public static String TEXTTAG = "XHCustomRecorder";
    /**
     * Run flag for every worker loop: start sets it, stop clears it, and each loop checks it at
     * the top of every pass, calling stop and leaving when it is false.
     */
    public Boolean isWorking = false;
    /**
     * Makes stop run its teardown at most once per init. Worker threads that see isWorking false
     * call stop again, and this flag turns those calls into no-ops; init clears it.
     */
    public Boolean hasStoped = false;
    /**
     * Gates sending only: while false, VideoCodecThread still converts and pushes preview frames
     * but neither queues frames for encoding nor calls sendPacket.
     */
    public Boolean isRecording = false;
    public Context theContext;
    public StarAudioConfig audioConfig;
    /**
     * Latest big NV12 frame from the no-callback path of VideoCodecThread; it is the same array
     * object as the thread's reused big buffer.
     */
    public byte[] rotationDataNV12;
    /**
     * Latest small NV12 frame, or null when the crop type yields no small stream or the small
     * buffer was never allocated.
     */
    public byte[] rotationDataNV12Small;
    public XHConstants.XHCropTypeEnum starCropTypeEnum;
    /**
     * Frame rate and bitrate for the big encoder, copied from SelroBexCore in init; the bitrate is
     * multiplied by 1000 when the encoder is built.
     */
    public int fpsBig;
    public int bitrateBig;
    /**
     * Big-stream encoder, created in init only when hard encoding, a video media type and
     * videoEnable all hold. stop and the init failure path set it back to null, so the encoder
     * threads copy it to a local before use.
     */
    public StarHardEncoder hardEncoder;
    /**
     * Fed encoded output by MediaCodecOutputThread when SelroBexCore.hardDecode is set; stopped
     * and cleared in stop.
     */
    public StarHardDecoder hardDecoder;
    /**
     * Clears both counters once a second, starting one second after init; cancelled in stop.
     */
    private Timer fpsTimer;
    /**
     * Frames taken by VideoCodecThread in the current one-second window.
     */
    int fillCount = 0;
    /**
     * Encoded big-stream packets sent in the current one-second window.
     */
    int fpsCount = 0;
    public StarHardDecoder hardDecoderSmall;
    /**
     * Encoder read by the Small input and output threads; stop stops and clears it along with
     * hardDecoderSmall.
     */
    public StarHardEncoder hardEncoderSmall;
    /**
     * Compared against PUSHER_TYPE_PREVIEW, PUSHER_TYPE_VOIP and PUSHER_TYPE_VOIP_P2P: a preview
     * pusher never sends, and the two VOIP types never send the small stream.
     */
    public String pusherType;
    /**
     * Only VIDEO_ONLY and VIDEO_AND_AUDIO, together with SelroBexCore.videoEnable, lead to an
     * encoder and to the video threads.
     */
    public XHConstants.XHRtcMediaTypeEnum mediaType;
    /**
     * Size of the frames the caller fills; together with rotation it also decides whether the
     * encoder and the sps/pps pair are landscape or portrait.
     */
    private int srcWidth = 0;
    private int srcHeight = 0;
    /**
     * Running count of filled frames; each fill queues the current value and then increments it,
     * so the first frame gets 0.
     */
    private int frameIndex = 0;
    private int rotation = 270;//顺时针旋转度数
    private boolean needMirror = true;//水平翻转镜像
    /**
     * Passed with every SelroBexCore push, send, header and download-config call made here; -1
     * until init sets it.
     */
    private int oid = -1;
    private boolean arrNeedDestory = false;//为true时采集线程释放旋转用的数组

    /**
     * Stores the source frame geometry and creates the shared queue object, so the fill methods
     * can queue frames even before init. Nothing else here changes rotation or needMirror
     * afterwards.
     */
    public XHCustomRecorder(int srcWidth, int srcHeight, int rotation, boolean needMirror) {
        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;
        this.rotation = rotation;
        this.needMirror = needMirror;
        shareObject = new EncodeShareObject();
    }

    /**
     * Queues shared by the fill methods, VideoCodecThread and the encoder input thread: source
     * frames with camera frame indices, and frames waiting to encode with their indices. Each pair
     * of queues is filled and drained one-for-one, so every add to one needs a matching add to the
     * other.
     */
    private EncodeShareObject shareObject;

    /**
     * Copies config and settings from SelroBexCore and starts the one-second counter reset timer.
     * When hard encoding applies, it also builds the big encoder with its sides oriented to the
     * output. Any exception during encoder creation switches hard encoding off and frees the
     * codecs instead of propagating.
     */
    @Override
    public void init(Context context, StarAudioConfig audioConfig,
                     XHConstants.XHCropTypeEnum starCropTypeEnum, String pusherType, XHConstants.XHRtcMediaTypeEnum mediaType, int oid) {
        StarLog.d(TEXTTAG, " init:" + starCropTypeEnum + "|" + pusherType);
        this.pusherType = pusherType;
        this.mediaType = mediaType;
        // Keeps the application context, which lives as long as the process, rather than whatever
        // context the caller passed.
        theContext = context.getApplicationContext();
        this.audioConfig = audioConfig;
        this.starCropTypeEnum = starCropTypeEnum;
        // fps and bitrate are read once here. Later changes in SelroBexCore do not reach this
        // recorder's encoder.
        fpsBig = SelroBexCore.fpsBig;
        bitrateBig = SelroBexCore.bitRateBig;
        this.oid = oid;
        fpsTimer = new Timer();
        fpsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                fillCount = 0;
                fpsCount = 0;
            }
        }, 1000, 1000);

        // Clears the stop guard so stop runs again after a later init; isWorking stays false until
        // start.
        hasStoped = false;
        isWorking = false;
        try {
            if (SelroBexCore.isHardEncode() &&
                    (mediaType == XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_ONLY || mediaType == XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO)
                    && SelroBexCore.videoEnable) {
                // A landscape source at rotation 0 or 180, or a portrait source turned 90 or 270,
                // gives a landscape encoder; the other two cases give a portrait one. Example: a
                // 640x480 source with rotation 90 and a big size of 1280x720 builds a 720x1280
                // encoder.
                if (srcWidth > srcHeight) {
                    if (rotation % 180 == 0) {
                        hardEncoder = new StarHardEncoder(
                                Math.max(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH),
                                Math.min(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH), fpsBig, bitrateBig * 1000, SelroBexCore.gopBig);
                    } else {
                        hardEncoder = new StarHardEncoder(
                                Math.min(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH),
                                Math.max(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH), fpsBig, bitrateBig * 1000, SelroBexCore.gopBig);
                    }
                } else {
                    if (rotation % 180 == 0) {
                        hardEncoder = new StarHardEncoder(
                                Math.min(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH),
                                Math.max(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH), fpsBig, bitrateBig * 1000, SelroBexCore.gopBig);
                    } else {
                        hardEncoder = new StarHardEncoder(
                                Math.max(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH),
                                Math.min(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH), fpsBig, bitrateBig * 1000, SelroBexCore.gopBig);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            StarLog.e(TEXTTAG, "HardEncoderBig error need stop!" + e.getMessage());
            // This flag is shared through SelroBexCore, so it affects every later recorder too.
            SelroBexCore.setHardEncode(false);
            // hardDecoder is released on this path as well, so a failed init leaves no codec held.
            if (hardEncoder != null) {
                hardEncoder.stop();
                hardEncoder = null;
            }
            if (hardDecoder != null) {
                hardDecoder.stop();
                hardDecoder = null;
            }
        }
    }

    /**
     * Reports isRecording rather than the isWorking field, so it reads false after pause even
     * while the worker threads keep running.
     */
    @Override
    public boolean isWorking() {
        return isRecording;
    }

    @Override
    public void pause() {
        StarLog.d(TEXTTAG, "pause!!!!!!!");
        isRecording = false;
    }

    @SuppressLint("NewApi")
    @Override
    public void resume() {
        StarLog.d(TEXTTAG, "resume!!!!!!!");
        isRecording = true;
    }

    @Override
    public void start() {
        StarLog.d(TEXTTAG, "start!!!!!!!");
        isRecording = true;
        isWorking = true;
        startCodecAndPushThread();
    }


    @SuppressLint("NewApi")
    @Override
    public void stop() {
        StarLog.d(TEXTTAG, "stop !!!!!!!");
        if (hasStoped) {
            return;
        }
        hasStoped = true;
        if (isRecording) {
            isRecording = false;
        }
        if (shareObject != null) {
            shareObject.reset();
            StarLog.d(TEXTTAG, "stop shareObject");
        }
        // Nulling the field matters to the encoder threads: the output thread breaks when it reads
        // null, and the input thread skips encoding.
        if (hardEncoder != null) {
            hardEncoder.stop();
            hardEncoder = null;
            StarLog.d(TEXTTAG, "stop hardEncoder");
        }

        if (hardEncoderSmall != null) {
            hardEncoderSmall.stop();
            hardEncoderSmall = null;
            StarLog.d(TEXTTAG, "stop hardEncoderSmall");
        }

        if (hardDecoder != null) {
            hardDecoder.stop();
            hardDecoder = null;
            StarLog.d(TEXTTAG, "stop hardDecoder");
        }
        if (hardDecoderSmall != null) {
            hardDecoderSmall.stop();
            hardDecoderSmall = null;
            StarLog.d(TEXTTAG, "stop hardDecoderSmall");
        }

        // Tells VideoCodecThread, on its no-callback path, to drop its reused buffers after the
        // current conversion; on the next frame it finds both null and returns.
        arrNeedDestory = true;
        isWorking = false;
        if (fpsTimer != null) {
            fpsTimer.cancel();
        }
        SelroBexCore.getInstance().setDownloadConfig(0, oid);
    }

    @Override
    public void encodeLevelDown(int level, int degree) {
        StarLog.d(TEXTTAG, "encodeLevelDown:" + level + "/" + degree);
        if (hardEncoder != null) {
            hardEncoder.resetEncodeConfig(level * 1000, degree);
        }
    }

    /**
     * Starts VideoCodecThread only for video media types with video enabled. With hard encoding,
     * InitThread starts the encoder threads and sends the header; otherwise the header call is
     * made here at once with null parameter sets and zero lengths.
     */
    private void startCodecAndPushThread() {
        if ((mediaType == XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_ONLY || mediaType == XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO)
                && SelroBexCore.videoEnable) {
            StarLog.d(TEXTTAG, "VideoCodecThread start!");
            new Thread(new VideoCodecThread(shareObject)).start();
        }
        if (SelroBexCore.isHardEncode()) {
            new Thread(new InitThread(shareObject)).start();
        } else {
            SelroBexCore.getInstance().sendAudioData(audioConfig, null, 0, null, 0, null, 0, null, 0, pusherType, rotation, oid);
        }
    }

    /**
     * 当采集数据为NV21模式时使用
     */
    public void fillData_NV21(byte[] nv21Bytes) {
        // Queues the frame and then its index as a pair. VideoCodecThread takes both in the same
        // order, so they must stay one-for-one; frames filled before start wait in the queue.
        if (shareObject != null) {
            StarLog.d(TEXTTAG, " fillData_NV21:" + shareObject);
            shareObject.addWaitRotationData(shareObject.new WaitRotationData(nv21Bytes, null, null));
            shareObject.addCameraFrameIndex(frameIndex++);
        }
    }

    /**
     * 当采集方式为YUV_420_888时使用
     *
     * @param y y分量
     * @param u u分量
     * @param v v分量
     */
    public void fillData_YUV_420_888(byte[] y, byte[] u, byte[] v) {
        // Queues the three planes as one entry; VideoCodecThread picks its conversion type from
        // which planes are present and from their relative sizes.
        if (shareObject != null) {
            StarLog.d(TEXTTAG, " fillData_YUV_420_888:" + shareObject);
            shareObject.addWaitRotationData(shareObject.new WaitRotationData(y, u, v));
            shareObject.addCameraFrameIndex(frameIndex++);
        }
    }

    // 采集数据
    class VideoCodecThread implements Runnable {
        private EncodeShareObject shareObject;

        public VideoCodecThread(EncodeShareObject shareObject) {
            StarLog.d(TEXTTAG, "VideoCodecThread!");
            this.shareObject = shareObject;
        }

        @SuppressLint("NewApi")
        @Override
        public void run() {
            StarLog.d(TEXTTAG, "VideoCodecThread started!");

            // Buffers are allocated once per thread and reused for every frame, and a zero
            // dimension leaves a buffer null. NV12 needs width*height*3/2 bytes, for example
            // 640x360 needs 345600.
            byte[] rotationDataNV12Small = null;
            if (SelroBexCore.smallVideoH != 0 && SelroBexCore.smallVideoW != 0)
                rotationDataNV12Small = new byte[SelroBexCore.smallVideoH * SelroBexCore.smallVideoW * 3 / 2];
            byte[] rotationDataNV12Big = null;
            if (SelroBexCore.bigVideoH != 0 && SelroBexCore.bigVideoW != 0)
                rotationDataNV12Big = new byte[SelroBexCore.bigVideoH * SelroBexCore.bigVideoW * 3 / 2];

            // Fetched once, so a callback set after start is not seen by this thread; whether it
            // is present picks between the two conversion paths below.
            XHVideoSourceCallback callback = XHVideoSourceManager.getInstance().getVideoSourceCallback();
            long index = 0;

            while (true) {
                if (!isWorking) {//如果调用了stop方法将此变量置为false，会执行break跳出循环
                    stop();
                    break;
                }


                StarLog.v(TEXTTAG, "takeWaitRotationData!" + this.shareObject);
                EncodeShareObject.WaitRotationData waitRotationData = this.shareObject.takeWaitRotationData();
                // A zero-length source array acts as an end marker: the loop ends without calling
                // stop.
                if (waitRotationData.getSourceData().length == 0) {
                    break;
                }
                // Both buffers are null when neither size was configured or when arrNeedDestory
                // dropped them. The thread then ends without logging, after taking the frame but
                // before taking its index.
                if (rotationDataNV12Small == null && rotationDataNV12Big == null) {
                    return;
                }
                int cameraFrameIndex = this.shareObject.takeCameraFrameIndex();


                byte[] sBuffer1 = waitRotationData.getSourceData();
                int sBufferLen1 = sBuffer1 == null ? 0 : sBuffer1.length;

                byte[] sBuffer2 = waitRotationData.getRotatedData();
                int sBufferLen2 = sBuffer2 == null ? 0 : sBuffer2.length;

                byte[] sBuffer3 = waitRotationData.getExtraData();
                int sBufferLen3 = sBuffer3 == null ? 0 : sBuffer3.length;
                // Type 0 when only the first array is present; otherwise 1 when three eighths of
                // the first length exceeds the second, else 2. Example: a 307200-byte first plane
                // gives a threshold of 115200, so a 76800-byte second plane yields 1 and a
                // 153600-byte one yields 2.
                int type = 1;
                if (sBuffer1 != null && sBuffer2 == null && sBuffer3 == null) {
                    type = 0;
                } else {
                    if (sBufferLen1 * 3 / 8 > sBufferLen2) {
                        type = 1;
                    } else {
                        type = 2;
                    }
                }
                // Counted per taken frame, before conversion; fpsTimer resets it each second.
                fillCount++;

                // Without a callback, one call fills both the big and small buffers, which are
                // then read back from the same arrays. With a callback only the big frame is
                // converted, and the small one is cut from the callback's result.
                if (callback == null) {
                    StarLog.v(TEXTTAG, "rotateAndCropVideoRawoNV12:" + srcWidth + " " + srcHeight + " " + rotationDataNV12Big.length + " " + rotationDataNV12Small + " " + type + " " + sBuffer1 + " " + sBufferLen1 + " " + sBuffer2 + " " + sBufferLen2 + " " + sBuffer3 + " " + sBufferLen3 + " " + starCropTypeEnum.ordinal() + " " + rotation + " " + needMirror);
                    SelroBexCore.getInstance().rotateAndCropRawToNV12(srcWidth, srcHeight,
                            rotationDataNV12Big, rotationDataNV12Small, type, sBuffer1, sBufferLen1, sBuffer2, sBufferLen2, sBuffer3, sBufferLen3,
                            starCropTypeEnum.ordinal(), rotation, needMirror ? 1 : 0);

                    //当arrNeedDestory==true时，说明需要销毁数组
                    //循环使用数组，可免创建数组和销毁的耗时
                    if (arrNeedDestory) {
                        arrNeedDestory = false;
                        rotationDataNV12Small = null;
                        rotationDataNV12Big = null;
                    }


                    if (rotationDataNV12Big != null) {
                        XHCustomRecorder.this.rotationDataNV12 = rotationDataNV12Big;
                    }
                    // For the nine crop types listed here, the small frame is withheld even though
                    // its buffer was filled.
                    if (starCropTypeEnum != XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_176BW_320BH_SMALL_NONE &&
                            starCropTypeEnum != XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_240BW_320BH_SMALL_NONE &&
                            starCropTypeEnum != XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_480BW_480BH_SMALL_NONE &&
                            starCropTypeEnum != XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_360BW_640BH_SMALL_NONE &&
                            starCropTypeEnum != XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_480BW_640BH_SMALL_NONE &&
                            starCropTypeEnum != XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_640BW_640BH_SMALL_NONE &&
                            starCropTypeEnum != XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_720BW_1280BH_SMALL_NONE &&
                            starCropTypeEnum != XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_1080BW_1920BH_SMALL_NONE &&
                            starCropTypeEnum != XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE) {
                        if (rotationDataNV12Small != null) {
                            XHCustomRecorder.this.rotationDataNV12Small = rotationDataNV12Small;
                        } else {

                            XHCustomRecorder.this.rotationDataNV12Small = null;
                        }
                    } else {

                        XHCustomRecorder.this.rotationDataNV12Small = null;
                    }
                    if (XHCustomRecorder.this.rotationDataNV12 != null) {
                        StarLog.v(TEXTTAG, "INSERT_VIDEO" + "rotation " + rotation + " size " + SelroBexCore.bigVideoW + "x" + SelroBexCore.bigVideoH + " upload preView" + rotationDataNV12.length);
                        // Stream type 1 is the big frame and 0 the small one. Rotation 0 or 180
                        // reports the larger side as the width, and any other rotation the
                        // smaller; for example, a 1280x720 big size with rotation 90 is pushed as
                        // 720x1280.
                        if (rotation == 0 || rotation == 180) {
                            SelroBexCore.getInstance().pushVideoFrame(1, Math.max(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH), Math.min(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH), XHCustomRecorder.this.rotationDataNV12, oid);
                            if (XHCustomRecorder.this.rotationDataNV12Small != null) {
                                SelroBexCore.getInstance().pushVideoFrame(0, Math.max(SelroBexCore.smallVideoW, SelroBexCore.smallVideoH), Math.min(SelroBexCore.smallVideoW, SelroBexCore.smallVideoH), XHCustomRecorder.this.rotationDataNV12Small, oid);
                                StarLog.v(TEXTTAG, "INSERT_VIDEO" + "upload preViewSmall" + XHCustomRecorder.this.rotationDataNV12Small.length);
                            }
                        } else {
                            SelroBexCore.getInstance().pushVideoFrame(1, Math.min(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH), Math.max(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH), XHCustomRecorder.this.rotationDataNV12, oid);
                            if (XHCustomRecorder.this.rotationDataNV12Small != null) {
                                SelroBexCore.getInstance().pushVideoFrame(0, Math.min(SelroBexCore.smallVideoW, SelroBexCore.smallVideoH), Math.max(SelroBexCore.smallVideoW, SelroBexCore.smallVideoH), XHCustomRecorder.this.rotationDataNV12Small, oid);
                                StarLog.v(TEXTTAG, "INSERT_VIDEO" + "upload preViewSmall" + XHCustomRecorder.this.rotationDataNV12Small.length);
                            }
                        }
                        // Preview pushers stop here, and others send only while recording. With
                        // hard encoding the big frame goes to the encoder queue, index first;
                        // without it the frame goes out through sendPacket(true, ...). The small
                        // frame always uses sendPacket(false, ...) and is skipped for the VOIP
                        // pusher types.
                        if (!pusherType.equals("PUSHER_TYPE_PREVIEW")) {
                            if (isRecording) {
                                if (SelroBexCore.isHardEncode()) {
                                    if (pusherType.equals("PUSHER_TYPE_VOIP") || pusherType.equals("PUSHER_TYPE_VOIP_P2P")) {
                                        if (XHCustomRecorder.this.rotationDataNV12 != null) {
                                            this.shareObject.addEncodeFrameIndex(cameraFrameIndex);
                                            this.shareObject.addWaitEncodeData(XHCustomRecorder.this.rotationDataNV12);
                                        }
                                    } else {
                                        if (XHCustomRecorder.this.rotationDataNV12 != null) {
                                            this.shareObject.addEncodeFrameIndex(cameraFrameIndex);
                                            this.shareObject.addWaitEncodeData(XHCustomRecorder.this.rotationDataNV12);
                                        }
                                        if (XHCustomRecorder.this.rotationDataNV12Small != null) {
                                            StarLog.v(TEXTTAG, "INSERT_VIDEO" + "upload pushVideoRawSmall" + XHCustomRecorder.this.rotationDataNV12Small.length);
                                            SelroBexCore.getInstance().sendPacket(false, XHCustomRecorder.this.rotationDataNV12Small, XHCustomRecorder.this.rotationDataNV12Small.length, oid);
                                        }
                                    }
                                } else {
                                    if (rotationDataNV12 != null && rotationDataNV12.length != 0) {
                                        StarLog.v(TEXTTAG, "INSERT_VIDEO" + "upload pushVideoRaw" + rotationDataNV12.length);
                                        SelroBexCore.getInstance().sendPacket(true, XHCustomRecorder.this.rotationDataNV12, rotationDataNV12.length, oid);
                                    }
                                    if (!(pusherType.equals("PUSHER_TYPE_VOIP") || pusherType.equals("PUSHER_TYPE_VOIP_P2P"))) {
                                        if (XHCustomRecorder.this.rotationDataNV12Small != null && XHCustomRecorder.this.rotationDataNV12Small.length != 0) {
                                            StarLog.v(TEXTTAG, "INSERT_VIDEO" + "upload pushVideoRawSmall" + XHCustomRecorder.this.rotationDataNV12Small.length);
                                            SelroBexCore.getInstance().sendPacket(false, XHCustomRecorder.this.rotationDataNV12Small, XHCustomRecorder.this.rotationDataNV12Small.length, oid);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {

                    StarLog.v(TEXTTAG, "rotateAndCropToNV12:" + srcWidth + " " + srcHeight + " " + rotationDataNV12Big.length + " " + type + " " + sBuffer1 + " " + sBufferLen1 + " " + sBuffer2 + " " + sBufferLen2 + " " + sBuffer3 + " " + sBufferLen3 + " " + starCropTypeEnum.ordinal() + " " + rotation + " " + needMirror);
                    SelroBexCore.getInstance().rotateAndCropToNV12(srcWidth, srcHeight,
                            rotationDataNV12Big, type, sBuffer1, sBufferLen1, sBuffer2, sBufferLen2, sBuffer3, sBufferLen3,
                            starCropTypeEnum.ordinal(), rotation, needMirror ? 1 : 0);

                    if (rotationDataNV12Big != null) {

                        // 交给外部视频源回调处理后再推送
                        StarVideoData starVideoData = new StarVideoData();
                        // index rises here and again after a non-empty result. With no dropped
                        // frames the callback sees 0, 2, 4 and the encoder queue gets 2, 4, 6; a
                        // dropped frame advances index by one only.
                        starVideoData.setIndex(index++);
                        starVideoData.setData(rotationDataNV12Big);
                        starVideoData.setDataLength(rotationDataNV12Big.length);
                        if (rotation == 0 || rotation == 180) {
                            starVideoData.setWidth(Math.max(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH));
                            starVideoData.setHeight(Math.min(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH));
                        } else {
                            starVideoData.setWidth(Math.min(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH));
                            starVideoData.setHeight(Math.max(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH));
                        }

                        // Whatever data the callback returns is pushed, encoded and shrunk into
                        // the small stream in place of the converted buffer.
                        StarVideoData processStarVideoData = callback.onVideoFrame(starVideoData);

                        // Empty callback output drops the frame entirely, big and small, and the
                        // loop moves on to the next one.
                        if (processStarVideoData.getData() == null || processStarVideoData.getData().length == 0) {
                            StarLog.d(TEXTTAG, "BeautyProcessThread Data=null!");
                            continue;
                        }
                        index++;

                        byte[] rotationDataNV12Big_Beauty = processStarVideoData.getData();

                        if (rotationDataNV12Big_Beauty != null && rotationDataNV12Big_Beauty.length > 0) {
                            if (rotation == 0 || rotation == 180) {
                                SelroBexCore.getInstance().pushVideoFrame(1, Math.max(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH), Math.min(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH), rotationDataNV12Big_Beauty, oid);
                                StarLog.v("INSERT_VIDEO_Beauty", "big rotation " + rotation + " size " + Math.max(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH) + "x" + Math.min(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH) + " upload preView" + rotationDataNV12Big_Beauty.length);

                            } else {
                                SelroBexCore.getInstance().pushVideoFrame(1, Math.min(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH), Math.max(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH), rotationDataNV12Big_Beauty, oid);
                                StarLog.v("INSERT_VIDEO_Beauty", "big rotation " + rotation + " size " + Math.min(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH) + "x" + Math.max(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH) + " upload preView" + rotationDataNV12Big_Beauty.length);

                            }
                            // The big frame follows the same rules as on the no-callback path:
                            // nothing for preview pushers or while paused, the encoder queue with
                            // hard encoding, otherwise sendPacket(true, ...).
                            if (!pusherType.equals("PUSHER_TYPE_PREVIEW")) {
                                if (isRecording) {
                                    if (SelroBexCore.isHardEncode()) {
                                        if (pusherType.equals("PUSHER_TYPE_VOIP") || pusherType.equals("PUSHER_TYPE_VOIP_P2P")) {
                                            if (rotationDataNV12Big_Beauty != null) {
                                                this.shareObject.addEncodeFrameIndex((int) index);
                                                this.shareObject.addWaitEncodeData(rotationDataNV12Big_Beauty);
                                            }
                                        } else {
                                            if (rotationDataNV12Big_Beauty != null) {
                                                this.shareObject.addEncodeFrameIndex((int) index);
                                                this.shareObject.addWaitEncodeData(rotationDataNV12Big_Beauty);
                                            }
                                        }
                                    } else {
                                        StarLog.v("INSERT_VIDEO_Beauty", "upload pushVideoRaw" + rotationDataNV12Big_Beauty.length);
                                        SelroBexCore.getInstance().sendPacket(true, rotationDataNV12Big_Beauty, rotationDataNV12Big_Beauty.length, oid);
                                    }

                                }
                            }
                        }


                        // The small frame is cut from the processed big frame into a fresh array
                        // each time, using the big sides ordered by rotation as its source size.
                        // Example: a 1280x720 big size with rotation 270 passes w=720 and h=1280.
                        if (starCropTypeEnum != XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_176BW_320BH_SMALL_NONE &&
                                starCropTypeEnum != XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_240BW_320BH_SMALL_NONE &&
                                starCropTypeEnum != XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_480BW_480BH_SMALL_NONE &&
                                starCropTypeEnum != XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_360BW_640BH_SMALL_NONE &&
                                starCropTypeEnum != XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_480BW_640BH_SMALL_NONE &&
                                starCropTypeEnum != XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_640BW_640BH_SMALL_NONE &&
                                starCropTypeEnum != XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_720BW_1280BH_SMALL_NONE &&
                                starCropTypeEnum != XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_1080BW_1920BH_SMALL_NONE &&
                                starCropTypeEnum != XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE) {


                            int smallLength = SelroBexCore.smallVideoW * SelroBexCore.smallVideoH * 3 / 2;
                            byte[] smallData = new byte[smallLength];
                            int w = Math.min(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH);
                            int h = Math.max(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH);
                            if (rotation == 0 || rotation == 180) {
                                w = Math.max(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH);
                                h = Math.min(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH);
                            }
                            StarLog.v("resizeToSmall", smallLength + " " + w + " " + h + " " + rotationDataNV12Big_Beauty.length + " " + starCropTypeEnum.ordinal() + " " + rotation);
                            SelroBexCore.getInstance().cropSmallVideo(smallData, w, h, rotationDataNV12Big_Beauty, rotationDataNV12Big_Beauty.length, starCropTypeEnum.ordinal(), rotation);

                            // A zero small size gives a zero length, which skips both the push and
                            // the send.
                            if (smallLength > 0) {
                                if (rotation == 0 || rotation == 180) {
                                    SelroBexCore.getInstance().pushVideoFrame(0, Math.max(SelroBexCore.smallVideoW, SelroBexCore.smallVideoH), Math.min(SelroBexCore.smallVideoW, SelroBexCore.smallVideoH), smallData, oid);
                                    StarLog.v("INSERT_VIDEO_Beauty", "small rotation " + rotation + " size " + Math.max(SelroBexCore.smallVideoW, SelroBexCore.smallVideoH) + "x" + Math.min(SelroBexCore.smallVideoW, SelroBexCore.smallVideoH) + " upload preView" + smallLength);

                                } else {
                                    SelroBexCore.getInstance().pushVideoFrame(0, Math.min(SelroBexCore.smallVideoW, SelroBexCore.smallVideoH), Math.max(SelroBexCore.smallVideoW, SelroBexCore.smallVideoH), smallData, oid);
                                    StarLog.v("INSERT_VIDEO_Beauty", "small rotation " + rotation + " size " + Math.min(SelroBexCore.smallVideoW, SelroBexCore.smallVideoH) + "x" + Math.max(SelroBexCore.smallVideoW, SelroBexCore.smallVideoH) + " upload preView" + smallLength);
                                }
                                // The small frame is sent raw even when hard encoding is on, and
                                // never for preview or VOIP pushers or while paused.
                                if (!pusherType.equals("PUSHER_TYPE_PREVIEW")) {
                                    if (isRecording) {
                                        if (!(pusherType.equals("PUSHER_TYPE_VOIP") || pusherType.equals("PUSHER_TYPE_VOIP_P2P"))) {
                                            SelroBexCore.getInstance().sendPacket(false, smallData, smallLength, oid);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            StarLog.d(TEXTTAG, "VideoCodecThread need stop!");
        }
    }

    // 编码
    class InitThread implements Runnable {
        private EncodeShareObject shareObject;

        public InitThread(EncodeShareObject shareObject) {
            this.shareObject = shareObject;
        }

        @Override
        public void run() {
            byte[] sps = null;
            byte[] pps = null;
            if (SelroBexCore.isHardEncode()) {
                if ((mediaType == XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_ONLY || mediaType == XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO)
                        && SelroBexCore.videoEnable
                ) {
                    new Thread(new MediaCodecInputThread(shareObject)).start();
                    new Thread(new MediaCodecOutputThread(shareObject)).start();
                }

                // Uses the same orientation test as the encoder in init, so the parameter sets
                // match the encoder's shape: a landscape source turned 90 or 270, or a portrait
                // source at 0 or 180, takes the portrait pair.
                if ((srcWidth > srcHeight) ? (rotation % 180 != 0) : (rotation % 180 == 0)) {
                    sps = SelroBexCore.spsPortrait;
                    pps = SelroBexCore.ppsPortrait;
                } else {
                    sps = SelroBexCore.spsLandscape;
                    pps = SelroBexCore.ppsLandscape;
                }
                // sps and pps are read straight from SelroBexCore, so both must be non-null
                // whenever hard encoding is on, or this line throws and no stream header is sent.
                SelroBexCore.getInstance().sendAudioData(audioConfig, sps, sps.length, pps, pps.length, null, 0, null, 0, pusherType, rotation, oid);
            }
        }

    }

    /**
     * Feeds queued big frames into the hard encoder. It takes a frame and then its index from two
     * queues that VideoCodecThread fills index-first, so the pairing rests on each queue's order
     * alone. A zero-length frame ends the loop after being passed to any live encoder.
     */
    class MediaCodecInputThread implements Runnable {
        private EncodeShareObject shareObject;

        public MediaCodecInputThread(EncodeShareObject shareObject) {
            this.shareObject = shareObject;
        }

        @Override
        public void run() {
            byte[] buf = null;
            StarLog.d(TEXTTAG, "MediaCodecInputThread start!");
            int index = 0;
            while (true) {

                if (!isWorking) {
                    StarLog.d(TEXTTAG, "MediaCodecInputThread need stop!");
                    stop();
                    break;
                }
                buf = shareObject.takeWaitEncodeData();
                index = shareObject.takeEncodeFrameIndex();
                StarHardEncoder encoder = hardEncoder;
                if (encoder != null)
                    encoder.encode(buf, index);
                if (buf.length == 0) {
                    StarLog.d(TEXTTAG, "MediaCodecInputThread need stop!");
                    break;
                }
            }
            StarLog.d(TEXTTAG, "MediaCodecInputThread stop!!!!");
        }
    }

    /**
     * Small-stream counterpart of MediaCodecInputThread, reading the small queues into
     * hardEncoderSmall. Here a zero-length frame ends the loop before its index is taken.
     */
    class SmallMediaCodecInputThread implements Runnable {
        private EncodeShareObject shareObject;

        public SmallMediaCodecInputThread(EncodeShareObject shareObject) {
            this.shareObject = shareObject;
        }

        @Override
        public void run() {
            byte[] buf = null;
            int index = 0;
            while (true) {

                if (!isWorking) {
                    StarLog.d(TEXTTAG, "SmallMediaCodecInputThread need stop!");
                    stop();
                    break;
                }
                buf = shareObject.takeSmallWaitEncodeData();
                if (buf.length == 0) {
                    StarLog.d(TEXTTAG, "SmallMediaCodecInputThread need stop!");
                    break;
                }
                index = shareObject.takeSmallEncodeFrameIndex();
                hardEncoderSmall.encode(buf, index);
            }
            StarLog.d(TEXTTAG, "SmallMediaCodecInputThread stop!!!!");
        }
    }

    /**
     * Drains encoded big-stream output and sends each packet with sendData. It ends when the
     * encoder field is null, on a zero-length output, or when isWorking turns false.
     */
    class MediaCodecOutputThread implements Runnable {
        private EncodeShareObject shareObject;

        public MediaCodecOutputThread(EncodeShareObject shareObject) {
            this.shareObject = shareObject;
        }

        @Override
        public void run() {
            StarLog.d(TEXTTAG, "MediaCodecOutputThread start!");
            byte[] outData = null;
            int index = 0;
            while (true) {
                if (!isWorking) {
                    StarLog.d(TEXTTAG, "MediaCodecOutputThread need stop!");
                    stop();
                    break;
                }
                StarHardEncoder encoder = hardEncoder;
                if (encoder == null) {
                    break;
                }
                outData = encoder.takeOutputData();
                if (outData.length == 0) {
                    StarLog.d(TEXTTAG, "MediaCodecOutputThread need stop!");
                    break;
                }
                try {
                    // Takes one index per output from the encoder's pendingFrameQueue; if the wait
                    // is interrupted, index keeps its previous value.
                    index = (int) encoder.pendingFrameQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // With SelroBexCore.hardDecode set, the same packet is also queued to hardDecoder
                // with its index before it is sent.
                if (SelroBexCore.hardDecode) {
                    if (hardDecoder != null)
                        hardDecoder.queueFrame(outData, index);
                }
                // fpsCount counts sent packets for the current one-second window.
                if (outData.length > 0) {
                    fpsCount++;
                    StarLog.v("INSERT_VIDEO", "upload naluData , dataLen=" + outData.length);
                    SelroBexCore.getInstance().sendData(outData, oid);
                }

            }
            StarLog.d(TEXTTAG, "MediaCodecOutputThread  stop!!!!");
        }
    }

    /**
     * Small-stream counterpart of MediaCodecOutputThread, reading hardEncoderSmall and feeding
     * hardDecoderSmall when hardDecode is set.
     */
    class SmallMediaCodecOutputThread implements Runnable {
        private EncodeShareObject shareObject;

        public SmallMediaCodecOutputThread(EncodeShareObject shareObject) {
            this.shareObject = shareObject;
        }

        @Override
        public void run() {
            byte[] outDataSmall = null;
            int index = 0;
            while (true) {
                if (!isWorking) {
                    StarLog.d(TEXTTAG, "SmallMediaCodecOutputThread need stop!");
                    stop();
                    break;
                }
                outDataSmall = hardEncoderSmall.takeOutputData();
                if (outDataSmall.length == 0) {
                    StarLog.d(TEXTTAG, "SmallMediaCodecOutputThread need stop!");
                    break;
                }
                try {
                    index = (int) hardEncoderSmall.pendingFrameQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (SelroBexCore.hardDecode) {
                    hardDecoderSmall.queueFrame(outDataSmall, index);
                }
                if (outDataSmall.length > 0) {
                    StarLog.v("INSERT_VIDEO", "upload naluDataSmall , dataLen=" + outDataSmall.length);
                    SelroBexCore.getInstance().sendData(outDataSmall, oid);
                }

            }
            StarLog.d(TEXTTAG, "SmallMediaCodecOutputThread  stop!!!!");
        }
    }


}
