/*
 * Wraps an Android MediaCodec video encoder: callers push raw YUV frames through encode, and a
 * background TakeOutputDataThread drains encoded output into a blocking queue that takeOutputData
 * hands out. The first output that begins with the four-byte start code 00 00 00 01 is kept as the
 * codec config, and the SPS and PPS NAL units are cut out of it for getSps and getPps.
 * resetEncodeConfig and stop coordinate with both the input path and the output thread through the
 * inputBusy and outputBusy flags and the resetSignals queue, and they block until one side reports
 * that both are idle before the codec is released. Each output thread carries a session number, so
 * a codec rebuilt with a new bitrate and frame rate gets a fresh thread while the previous one
 * ends. The callback constructor instead primes the codec synchronously with ten frames only to
 * capture SPS and PPS, and it starts no output thread.
 */
package com.selrobex.starrtcsdk.core.hard_codec;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.im.callback.IStarCallback;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Only the flags, counters and queues are concurrent types; codec, the buffer arrays, configBytes,
 * sps, pps and sliceBalance are plain fields that both the caller's thread and the output thread
 * read and write.
 */
public class StarHardEncoder {
    private final int minFps = 5;//省流量情况下,最低帧率
    private MediaCodec codec;

    /**
     * Indexed by the values that dequeueInputBuffer and dequeueOutputBuffer return;
     * resetEncodeConfig sets both to null and encode fetches them again lazily.
     */
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    /**
     * Until this is set, the output thread queues nothing; the debug dump also prepends it to
     * keyframes.
     */
    private byte[] configBytes = null;
    /**
     * Both arrays hold a NAL unit with its header byte but without the start code, and they are
     * empty if the matching start code was not found.
     */
    private byte[] sps = null;
    private byte[] pps = null;
    /**
     * Set only by the first constructor, when the requested fps is at or below minFps, and not
     * recomputed on reset; it limits queued frames to IDR slices and makes resets use a one-second
     * I-frame interval.
     */
    private boolean lowFrameRateMode = false;
    private OutputStream outputStream;
    private boolean debugDump = false;
    /**
     * Raw-typed but holds only byte[] frames; stop puts an empty array into it as an end marker
     * for takeOutputData.
     */
    private BlockingQueue outputQueue = new LinkedBlockingQueue();
    /**
     * encode adds the caller's frameId here for each frame that got an input buffer, in submission
     * order; the queue is unbounded, so put does not block.
     */
    public BlockingQueue<Integer> pendingFrameQueue = new LinkedBlockingQueue<>();
    /**
     * Sized for one YUV 4:2:0 frame, width*height*3/2, so 640x480 gives 460800 bytes; encode
     * replaces it with the caller's array.
     */
    private byte[] inputFrame = null;

    private String mimeType;
    private int width;
    private int height;
    /**
     * fps and maxBitrate are the caps fixed at construction, while frameRate and bitrate below
     * hold the values currently applied by resetEncodeConfig.
     */
    private int fps;
    private int maxBitrate;
    private int iFrameInterval;
    private int frameRate = 0;
    private int bitrate = 0;

    /**
     * Cleared while the codec is rebuilt and by stop; the output loop ends when it is false.
     */
    private AtomicBoolean working = new AtomicBoolean(true);
    /**
     * Each side clears its own flag when idle and, if resetting is set and the other side is
     * already idle, puts a signal into resetSignals; both flags start true, so neither side can
     * signal until the other has run at least once.
     */
    private AtomicBoolean inputBusy = new AtomicBoolean(true);
    private AtomicBoolean outputBusy = new AtomicBoolean(true);
    /**
     * While set, encode drops frames and the output loop ends.
     */
    private AtomicBoolean resetting = new AtomicBoolean(false);
    /**
     * Cleared by resetEncodeConfig(0, 0); frames are then still drained from the codec but not
     * queued.
     */
    private AtomicBoolean outputEnabled = new AtomicBoolean(true);
    /**
     * resetEncodeConfig and stop clear this queue and then block on take until encode or the
     * output thread puts a value.
     */
    private BlockingQueue<Boolean> resetSignals = new LinkedBlockingQueue<>();

    /**
     * Counts outputs that carried a start code (+1) against those that lacked one (-1); at +5 or
     * -5 the checking stops and the form is treated as fixed for the rest of the run.
     */
    private int sliceBalance = 0;
    private boolean callbackMode = false;
    /**
     * Each output thread remembers the value at its start and exits once this moves on, which
     * happens when resetEncodeConfig rebuilds the codec.
     */
    private AtomicLong sessionCounter = new AtomicLong(0);

    /**
     * A requested fps of 3 becomes 5 with lowFrameRateMode on, while 10 stays 10 with the mode
     * off; the codec is then configured with the SelroBexCore encoder type and color format and
     * started, and an output thread starts for session 0.
     */
    public StarHardEncoder(int width, int height, int fps, int bitrate, int iFrameInterval) throws Exception {
        StarLog.d("StarHardEncoder", " initSDK:" + width + "|" + height + "|" + fps + "|" + bitrate+"|"+iFrameInterval);
        callbackMode = false;

        if(fps <= minFps){
            lowFrameRateMode = true;
            fps = minFps;
        }else{
            lowFrameRateMode = false;
        }

        this.frameRate = fps;
        this.bitrate = bitrate;
        this.mimeType = SelroBexCore.mediaCodecEncoderType;
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.maxBitrate = bitrate;
        this.iFrameInterval = iFrameInterval;


        inputFrame = new byte[width * height * 3 / 2];

        // An IOException here is only printed, so construction continues and codec stays null.
        try {
            codec = MediaCodec.createEncoderByType(mimeType);
        } catch (IOException e) {
            e.printStackTrace();
        }

        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, SelroBexCore.mediaCodecColorFormat);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();

        // Started last, so codec and its configuration exist before the first dequeueOutputBuffer
        // call.
        new Thread(new TakeOutputDataThread(sessionCounter.get())).start();
    }
    /**
     * Builds a codec whose only use here is to produce SPS and PPS synchronously; fps is not
     * clamped, no output thread is started, and callbackMode later makes stop skip the idle
     * handshake.
     */
    public StarHardEncoder(int width, int height, int fps, int bitrate, IStarCallback callback) throws Exception {
        StarLog.d("SPSPPS StarHardEncoder", " initSDK:" + width + "|" + height + "|" + fps + "|" + bitrate);
        callbackMode = true;
        this.mimeType = SelroBexCore.mediaCodecEncoderType;
        this.width = width;
        this.height = height;
        this.fps = fps;
        inputFrame = new byte[width * height * 3 / 2];
        codec = MediaCodec.createEncoderByType(mimeType);
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, SelroBexCore.mediaCodecColorFormat);
        // The I-frame interval is fixed at one second here, regardless of caller input.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();

        // Feeds up to ten frames from the freshly allocated input array so the encoder emits its
        // config output; dequeueInputBuffer(-1) waits without a time limit for a free input
        // buffer.
        for(int i=0;i<10;i++) {
            if (inputBuffers == null) {
                inputBuffers = codec.getInputBuffers();
                outputBuffers = codec.getOutputBuffers();
            }
            int inputBufferIndex = codec.dequeueInputBuffer(-1);
            StarLog.d("SPSPPS", "inputBufferIndex " + inputBufferIndex);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                inputBuffer.put(inputFrame);
                // Timestamps come from the shared frameCount, so the frames queued by encode
                // afterwards continue the same sequence.
                codec.queueInputBuffer(inputBufferIndex, 0, inputFrame.length, nextPresentationTimeUs(), 0);
            }
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int outputBufferIndex;
            // Drains with a 1000 microsecond timeout until the codec returns something other than
            // a buffer or a format or buffer change, normally try-again-later.
            do {
                outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 1000);
                StarLog.d("SPSPPS", "outputBufferIndex " + outputBufferIndex);
                if (outputBufferIndex >= 0) {
                    ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                    byte[] dst = new byte[bufferInfo.size];
                    outputBuffer.get(dst);
                    // Only the first output whose first four bytes read as the int 1, that is 00
                    // 00 00 01, becomes configBytes; later outputs are only logged and released,
                    // never queued.
                    if (configBytes == null) {
                        int magic = ByteBuffer.wrap(dst).getInt();
                        if (magic == 1) {
                            configBytes = new byte[bufferInfo.size];
                            System.arraycopy(dst, 0, configBytes, 0, configBytes.length);
                            int spsStart = 0;
                            int spsLength = 0;
                            int ppsStart = 0;
                            int ppsLength = 0;
                            // Finds 00 00 00 01 followed by a header whose low five bits are 7
                            // (SPS) or 8 (PPS) and measures up to the next start code; for 00 00
                            // 00 01 67 AA BB 00 00 00 01 68 CC, SPS starts at 4 with length 7-4=3
                            // (67 AA BB) and PPS starts at 11 with length 13-11=2 (68 CC).
                            for (int ii = 0; ii < configBytes.length; ii++) {
                                if (ii + 4 < configBytes.length) {
                                    if (configBytes[ii] == 0x00 && configBytes[ii + 1] == 0x00 && configBytes[ii + 2] == 0x00 && configBytes[ii + 3] == 0x01 && (configBytes[ii + 4] & 0x1F) == 7) {
                                        spsStart = ii + 4;
                                        for (int i2 = ii + 4; i2 < configBytes.length; i2++) {
                                            if (i2 + 3 < configBytes.length) {
                                                if (configBytes[i2] == 0x00 && configBytes[i2 + 1] == 0x00 && configBytes[i2 + 2] == 0x00 && configBytes[i2 + 3] == 0x01) {
                                                    spsLength = i2 - (ii + 4);
                                                    break;
                                                }
                                            } else {
                                                // Reached only for the last three positions, so when
                                                // no later start code exists the unit runs to the
                                                // end of configBytes.
                                                spsLength = configBytes.length - (ii + 4);
                                            }
                                        }
                                    } else if (configBytes[ii] == 0x00 && configBytes[ii + 1] == 0x00 && configBytes[ii + 2] == 0x00 && configBytes[ii + 3] == 0x01 && (configBytes[ii + 4] & 0x1F) == 8) {
                                        ppsStart = ii + 4;
                                        for (int i2 = ii + 4; i2 < configBytes.length; i2++) {
                                            if (i2 + 3 < configBytes.length) {
                                                if (configBytes[i2] == 0x00 && configBytes[i2 + 1] == 0x00 && configBytes[i2 + 2] == 0x00 && configBytes[i2 + 3] == 0x01) {
                                                    ppsLength = i2 - (ii + 4);
                                                    break;
                                                }
                                            } else {
                                                ppsLength = configBytes.length - (ii + 4);
                                            }
                                        }
                                    }
                                }
                            }
                            // If a unit was not found, its start and length stay 0 and the copy
                            // yields an empty array.
                            sps = new byte[spsLength];
                            pps = new byte[ppsLength];
                            System.arraycopy(configBytes, spsStart, sps, 0, sps.length);
                            System.arraycopy(configBytes, ppsStart, pps, 0, pps.length);
                            String spsStr = "";
                            // The bytes are logged as signed decimal values separated by commas.
                            for (byte ii : sps) {
                                spsStr += ii + ",";
                            }
                            StarLog.d("SPSPPS ", "sps = " + spsStr);
                            String ppsStr = "";
                            for (byte ii : pps) {
                                ppsStr += ii + ",";
                            }
                            StarLog.d("SPSPPS ", "pps = " + ppsStr);
                        }
                        codec.releaseOutputBuffer(outputBufferIndex, false);
                    } else {
                        // This only logs which form the codec uses; this constructor queues no
                        // output.
                        if(dst[0]==0&&dst[1]==0&&dst[2]==0&&dst[3]==1){
                            StarLog.d("HardEncoder", "output 判断 有分隔符");
                        }else{
                            StarLog.d("HardEncoder", "output 判断 没有分隔符");
                        }
                        codec.releaseOutputBuffer(outputBufferIndex, false);
                    }
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED || outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    inputBuffers = codec.getInputBuffers();
                    outputBuffers = codec.getOutputBuffers();
                } else {
                    break;
                }
            } while (true);
        }
        // onResult reports true after the ten rounds whether or not a config was found, so getSps
        // and getPps may still return null.
        callback.onResult(true,"success","");
    }

    /**
     * Polls the codec without blocking, normalises start codes, holds back the config output, and
     * feeds outputQueue; in its finally block it takes part in the reset handshake.
     */
    class TakeOutputDataThread implements Runnable {
        private long sessionId = 0;
        public TakeOutputDataThread(long sessionId){
            this.sessionId = sessionId;
        }
        @Override
        public void run() {
            try {
                // All three conditions are checked on each pass, so setting resetting, clearing
                // working or advancing sessionCounter each ends this thread.
                while (isWorking()&&sessionId==sessionCounter.get() && !resetting.get()) {
                    outputBusy.set(true);
                    // codec is null only between release and re-creation; the loop retries at once
                    // without sleeping.
                    if (codec == null) {
                        continue;
                    }
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    int outputBufferIndex = -1;
                    try {
                        // Timeout 0 returns at once; if the call throws, the index stays -1 and
                        // the loop falls through to the 5 ms sleep.
                        outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        StarLog.e("Exception", e.getMessage());
                    } catch (Throwable e) {
                        e.printStackTrace();
                        StarLog.e("Exception", e.getMessage());
                    }
                    if (outputBufferIndex >= 0) {
                        StarLog.v("@@@@@@@ HardEncoder", "output " + outputCount++);
                        ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                        byte[] dst = null;
                        // Once the balance has settled at -5, the start code is written while
                        // copying, so later checks are not needed.
                        if(sliceBalance<=-5){
                            dst = new byte[bufferInfo.size+4];
                            dst[0] = 0;
                            dst[1] = 0;
                            dst[2] = 0;
                            dst[3] = 1;
                            // The codec's offset and size bound the copy, so bytes outside the
                            // valid region never reach dst.
                            outputBuffer.position(bufferInfo.offset);
                            outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                            outputBuffer.get(dst,4,bufferInfo.size);
                        }else{
                            dst = new byte[bufferInfo.size];
                            outputBuffer.position(bufferInfo.offset);
                            outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                            outputBuffer.get(dst);
                        }
                        // When output is disabled, the frame is still dumped and released below,
                        // so the codec keeps running.
                        if(outputEnabled.get()) {
                            if (configBytes != null) {
                                try {
                                    // During the first outputs each frame is checked; for a codec
                                    // that emits bare NAL units, five outputs move the balance to
                                    // -5 and each gets 00 00 00 01 prepended, while a codec that
                                    // emits start codes reaches +5 and its frames pass unchanged.
                                    if (sliceBalance > -5 && sliceBalance < 5) {
                                        if(dst[0] == 0&&dst[1]==0&&dst[2]==0&&dst[3]==1) {
                                            StarLog.d("HardEncoder", "output 判断有分隔符");
                                            sliceBalance++;
                                            outputQueue.put(dst);
                                        }else{
                                            StarLog.d("HardEncoder", "output 判断没有分隔符");
                                            sliceBalance--;
                                            byte[] dstWithSliceC = new byte[dst.length + 4];
                                            dstWithSliceC[0] = 0;
                                            dstWithSliceC[1] = 0;
                                            dstWithSliceC[2] = 0;
                                            dstWithSliceC[3] = 1;
                                            System.arraycopy(dst,0,dstWithSliceC,4,dst.length);
                                            outputQueue.put(dstWithSliceC);
                                        }
                                    } else {
                                        // After settling, frames are queued without checks; in
                                        // low-frame-rate mode dst[4] is the NAL header after the
                                        // four-byte start code, and type 5 marks an IDR slice,
                                        // while frames queued during the settling phase are not
                                        // filtered.
                                        if (lowFrameRateMode) {
                                            //省流量模式下,只传关键帧(IntraPic)
                                            if ((dst[4] & 0x1F) == 5) {
                                                outputQueue.put(dst);
                                            }
                                        }else{
                                            outputQueue.put(dst);
                                        }
                                    }
                                } catch (InterruptedException e) {
                                    StarLog.d("HardEncoder", "output InterruptedException" + e.getMessage());
                                    e.printStackTrace();
                                }
                            } else {
                                // Outputs that arrive before the config and do not start with 00
                                // 00 00 01 are dropped, and the config itself is never queued.
                                int magic = ByteBuffer.wrap(dst).getInt();
                                if (magic == 1) {
                                    configBytes = new byte[dst.length];
                                    System.arraycopy(dst, 0, configBytes, 0, configBytes.length);

                                    //从配置帧中解析SPS和PPS
                                    int spsStart = 0;
                                    int spsLength = 0;
                                    int ppsStart = 0;
                                    int ppsLength = 0;
                                    // Same scan as in the callback constructor: spsStart and
                                    // ppsStart point at the NAL header byte just after the start
                                    // code.
                                    for (int ii = 0; ii < configBytes.length; ii++) {
                                        if (ii + 4 < configBytes.length) {
                                            if (configBytes[ii] == 0x00 && configBytes[ii + 1] == 0x00 && configBytes[ii + 2] == 0x00 && configBytes[ii + 3] == 0x01 && (configBytes[ii + 4] & 0x1F) == 7) {
                                                spsStart = ii + 4;
                                                for (int i2 = ii + 4; i2 < configBytes.length; i2++) {
                                                    if (i2 + 3 < configBytes.length) {
                                                        if (configBytes[i2] == 0x00 && configBytes[i2 + 1] == 0x00 && configBytes[i2 + 2] == 0x00 && configBytes[i2 + 3] == 0x01) {
                                                            spsLength = i2 - (ii + 4);
                                                            break;
                                                        }
                                                    } else {
                                                        spsLength = configBytes.length - (ii + 4);
                                                    }
                                                }
                                            } else if (configBytes[ii] == 0x00 && configBytes[ii + 1] == 0x00 && configBytes[ii + 2] == 0x00 && configBytes[ii + 3] == 0x01 && (configBytes[ii + 4] & 0x1F) == 8) {
                                                ppsStart = ii + 4;
                                                for (int i2 = ii + 4; i2 < configBytes.length; i2++) {
                                                    if (i2 + 3 < configBytes.length) {
                                                        if (configBytes[i2] == 0x00 && configBytes[i2 + 1] == 0x00 && configBytes[i2 + 2] == 0x00 && configBytes[i2 + 3] == 0x01) {
                                                            ppsLength = i2 - (ii + 4);
                                                            break;
                                                        }
                                                    } else {
                                                        ppsLength = configBytes.length - (ii + 4);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    sps = new byte[spsLength];
                                    pps = new byte[ppsLength];
                                    System.arraycopy(configBytes, spsStart, sps, 0, sps.length);
                                    System.arraycopy(configBytes, ppsStart, pps, 0, pps.length);
                                    String spsStr = "";
                                    for (byte ii : sps) {
                                        spsStr += ii + ",";
                                    }
                                    StarLog.d("SPSPPS ", "sps = " + spsStr);
                                    String ppsStr = "";
                                    for (byte ii : pps) {
                                        ppsStr += ii + ",";
                                    }
                                    StarLog.d("SPSPPS ", "pps = " + ppsStr);
                                }
                            }
                        }
                        // The copy into dst must finish before releaseOutputBuffer, because the
                        // buffer goes back to the codec for reuse.
                        dumpFrame(dst);
                        codec.releaseOutputBuffer(outputBufferIndex, false);
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED || outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // After a format or buffer change, the buffer arrays are fetched again, since
                        // indices from the codec refer to the new arrays.
                        inputBuffers = codec.getInputBuffers();
                        outputBuffers = codec.getOutputBuffers();
                    } else {
                        // Reached on try-again-later or after an exception; the 5 ms pause keeps
                        // the non-blocking poll from spinning.
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            StarLog.d("HardEncoder", "output InterruptedException" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
                // The debug dump stream is closed whenever the loop ends, so the next dump reopens
                // the file.
                if(outputStream!=null){
                    try {
                        outputStream.close();
                        outputStream = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                StarLog.d("HardEncoder", "output Exception" + e.getMessage());
                e.printStackTrace();
                StarLog.e("Exception", e.getMessage());
                if(outputStream!=null){
                    try {
                        outputStream.close();
                        outputStream = null;
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            } finally {
                // Runs on both normal and exceptional exit; the thread signals only if encode is
                // already idle, and otherwise encode sends the signal the next time it runs.
                outputBusy.set(false);
                if (resetting.get()&&!inputBusy.get()) {
                    try {
                        StarLog.d("HardEncoder", "allWorkerStop true");
                        resetSignals.put(true);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            StarLog.d("HardEncoder", "thread stop!! isWorking=" + isWorking());
        }
    }
    /**
     * Used only for the verbose per-output log.
     */
    private int outputCount = 0;

    /**
     * Writes each output to a frameData file on external storage, opened on first use, only when
     * debugDump is set; opening without an append flag truncates any existing file.
     */
    private void dumpFrame(byte[] dst) {
        if(!debugDump){
            return;
        }
        if(outputStream == null){
            File testFile = new File("/mnt/sdcard/", "frameData");
            File dir1 = new File(testFile.getParent());
            if(!dir1.exists()){
                dir1.mkdir();
            }
            if (!testFile.exists())
            {
                try {
                    testFile.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            try {
                outputStream = new BufferedOutputStream(new FileOutputStream(testFile));
                StarLog.d("HardEncoder", "outputStream initialized");
            } catch (IOException e) {
                StarLog.d("HardEncoder", "outputStream Error");
                e.printStackTrace();
                StarLog.e("Exception", e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                StarLog.e("Exception", e.getMessage());
            }
        }
        // 0x65 and 0x25 both have 5 in their low five bits, an IDR slice, so configBytes is
        // written first and the file can be decoded from each keyframe.
        if(dst[4]==0x65||dst[4]==0x25){
            dst = merge(configBytes,dst);
            try {
                outputStream.write(dst, 0, dst.length);
                StarLog.d("HardEncoder", "outputStream write "+dst.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            try {
                outputStream.write(dst, 0, dst.length);
                StarLog.d("HardEncoder", "outputStream write "+dst.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //生成单调递增的时间戳
    private long nextPresentationTimeUs() {
        // The pre-increment gives the first frame 1*1000000/fps + 132; at fps 15 that is 66666+132
        // = 66798 microseconds and the next is 133465, and the construction-time fps is used even
        // after resetEncodeConfig lowers frameRate.
        frameCount++;
        return frameCount * 1000000 / fps + 132;
    }
    /**
     * A long, so frameCount*1000000 is computed in long arithmetic; it is never reset, so
     * timestamps keep increasing across codec rebuilds.
     */
    private long frameCount = 0;




    /**
     * Returns COLOR_FormatYUV420SemiPlanar if the first encoder that lists mime (case-insensitive)
     * supports it, and 0 otherwise; later encoders for the same type are not examined.
     */
    @SuppressLint("NewApi")
    public static int findColorFormat(String mime) {
        // Below API 18 no codecs are examined and the result is 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (codecInfo.isEncoder()) {
                    String[] types = codecInfo.getSupportedTypes();
                    for (int j = 0; j < types.length; j++) {
                        if (types[j].equalsIgnoreCase(mime)) {
                            MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mime);
                            for (int k = 0; k < capabilities.colorFormats.length; k++) {
                                int colorFormat = capabilities.colorFormats[k];
                                if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                                    StarLog.d("HardCodecUtil", "SupportVideoEncodeType:true colorFormat=" + colorFormat);
                                    return colorFormat;
                                }
                            }
                            StarLog.d("HardCodecUtil", "SupportVideoEncodeType:false");
                            return 0;
                        }
                    }
                }
            }
        }
        StarLog.d("HardCodecUtil", "SupportVideoEncodeType:false");
        return 0;
    }

    /**
     * Returns a new array holding byte_1 followed by byte_2; neither input is changed.
     */
    private byte[] merge(byte[] byte_1, byte[] byte_2){
        byte[] byte_3 = new byte[byte_1.length+byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }
    /**
     * Passing (0, 0) only switches queuing off; other values are capped, so with a max bitrate of
     * 1000000 and fps 15, (2000000, 30) becomes (1000000, 15), and if that matches the current
     * values nothing is rebuilt.
     */
    public void resetEncodeConfig(int bitrate, int fps) {
        if (bitrate == 0 && fps == 0) {
            outputEnabled.set(false);
            return;
        }
        outputEnabled.set(true);
        if (bitrate > this.maxBitrate) {
            bitrate = this.maxBitrate;
        }
        if (fps > this.fps) {
            fps = this.fps;
        }
        if (this.bitrate == bitrate && this.frameRate == fps) {
            return;
        }

        this.bitrate = bitrate;
        this.frameRate = fps;
        // Blocks the caller until encode or the output thread reports both sides idle; because
        // inputBusy starts true, encode must have run at least once before this wait can finish.
        resetSignals.clear();
        resetting.set(true);
        try {
            resetSignals.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        StarLog.d("StarHardEncoder", " resetEncodeConfig :" + bitrate + " | " + fps);
        // working stays false while the old codec is released, so encode's codec null check and
        // the output loop see a stopped encoder.
        working.set(false);
        try {
            codec.stop();
            codec.release();
            codec = null;
            inputBuffers = null;
            outputBuffers = null;
            // Frames still waiting from the old codec are discarded; configBytes, sps, pps and
            // sliceBalance are kept, so the new codec's config output is queued like any other
            // frame.
            outputQueue.clear();
            codec = MediaCodec.createEncoderByType(mimeType);
        } catch (Exception e) {
            e.printStackTrace();
            StarLog.e("Exception", e.getMessage());
        }

        MediaFormat format = MediaFormat.createVideoFormat(mimeType, this.width, this.height);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        } else {
            format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        }
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, SelroBexCore.mediaCodecColorFormat);
        // Low-frame-rate mode, where only IDR slices are forwarded, gets a keyframe every second.
        int tmpIframeInterval = lowFrameRateMode?1:this.iFrameInterval;
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, tmpIframeInterval);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        // resetting is cleared only after the new codec has started, so encode resumes feeding a
        // configured codec.
        working.compareAndSet(false, true);
        resetting.set(false);
        // Incrementing before the new thread starts gives it the new session id, and any thread
        // still holding the old id exits on its next check.
        sessionCounter.getAndIncrement();
        new Thread(new TakeOutputDataThread(sessionCounter.get())).start();
    }

    /**
     * Never blocks on the codec: if no input buffer is free right away, the frame is dropped and
     * its frameId is not recorded.
     */
    public void encode(byte[] rawFrame,int frameId) {
        // While a reset or stop is pending, the frame is dropped and this call reports the input
        // side idle.
        if (resetting.get()) {
            inputBusy.set(false);
            if(!outputBusy.get()) {
                try {
                    resetSignals.put(true);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        // Reached only when not resetting; an empty frame is never sent to the codec.
        if (rawFrame.length == 0) {
            inputBusy.set(false);
            if (resetting.get()&&!outputBusy.get()) {
                try {
                    StarLog.d("HardEncoder", "allWorkerStop true");
                    resetSignals.put(true);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        if (codec == null) {
            return;
        }
        // Marks the input side busy so a reset that starts now waits until this call's finally
        // block runs.
        inputBusy.set(true);
        inputFrame = rawFrame;
        try {
            if (inputBuffers == null) {
                inputBuffers = codec.getInputBuffers();
                outputBuffers = codec.getOutputBuffers();
            }
            // Timeout 0, so a codec with no free input buffer makes this return at once with a
            // negative index.
            int inputBufferIndex = codec.dequeueInputBuffer(0);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                // A frame larger than the input buffer makes put throw; the exception is printed
                // in the catch below and the frame is lost.
                inputBuffer.put(inputFrame);
                codec.queueInputBuffer(inputBufferIndex, 0, inputFrame.length, nextPresentationTimeUs(), 0);
                // Records the id only after queueInputBuffer succeeded, so ids follow the frames
                // the codec actually accepted.
                pendingFrameQueue.put(frameId);
            }else if(inputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                inputBuffers = codec.getInputBuffers();
                outputBuffers = codec.getOutputBuffers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Always runs, so a reset waiting on resetSignals is released even when this call
            // failed.
            inputBusy.set(false);
            if (resetting.get()&&!outputBusy.get()) {
                try {
                    resetSignals.put(true);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns the internal array itself, or null until a config output has been parsed.
     */
    public byte[] getSps() {
        if (sps != null) {
            return sps;
        } else {
            return null;
        }
    }

    /**
     * Same as getSps: the internal array, or null before the config was seen.
     */
    public byte[] getPps() {
        if (pps != null) {
            return pps;
        } else {
            return null;
        }
    }


    /**
     * In the thread mode, stop raises resetting and then calls encode with an empty frame so the
     * input side reports idle, then waits for the handshake; the callback mode has no output
     * thread and skips the wait.
     */
    public void stop() {
        try {
            if(!callbackMode) {
                resetSignals.clear();
                resetting.set(true);
                try {
                    encode(new byte[0], 0);
                    resetSignals.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
                codec.stop();
                codec.release();
                codec = null;
                working.set(false);
                outputQueue.clear();
                // An empty array wakes a consumer blocked in takeOutputData and marks the end of
                // output.
                outputQueue.put(new byte[0]);
        } catch (Exception e) {
            e.printStackTrace();
            StarLog.e("Exception", e.getMessage());
        }
        StarLog.d("StarHardEncoder","StarHardEncoder stop!!!");
    }

    public boolean isWorking() {
        return working.get();
    }

    /**
     * Blocks until a frame is available; returns an empty array after stop and null if the waiting
     * thread is interrupted.
     */
    public byte[] takeOutputData() {
        try {
            return (byte[]) outputQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
