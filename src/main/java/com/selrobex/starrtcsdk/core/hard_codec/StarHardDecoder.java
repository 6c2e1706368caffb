/*
 * Decodes H.264 (video/avc) frames with an Android MediaCodec into raw YUV420 frames. The
 * constructor configures and starts the codec from the given codec-specific data and launches a
 * background thread. queueFrame feeds compressed frames in on the caller's thread. The thread
 * drains output buffers, copies each into a new byte array and puts it on a queue that
 * takeDecodedFrame blocks on. stop releases the codec, ends the thread's loop and wakes a waiting
 * consumer with an empty array; the running flag and the decoded queue are shared across these
 * threads.
 */
package com.selrobex.starrtcsdk.core.hard_codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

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

public class StarHardDecoder {

    private int frameRate = 0;
    private int width = 0;
    private int height = 0;

    private byte[] csd0 = null;
    private byte[] csd1 = null;
    /**
     * A LinkedBlockingQueue with no capacity limit, so offer does not drop frames, and decoded
     * frames pile up if takeDecodedFrame is not called.
     */
    private BlockingQueue decodedQueue = new LinkedBlockingQueue();
    private static final String MIME_TYPE = "video/avc";
    private static final int TIMEOUT_USEC = 10000;

    private MediaCodec codec;
    /**
     * Receives the index of each input buffer handed to the codec. It is public, so other code can
     * read it.
     */
    public BlockingQueue inputIndexQueue = new LinkedBlockingQueue();
    private byte[] currentFrame = null;
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    /**
     * Starts true so the output thread's loop runs at once; only stop sets it false.
     */
    private AtomicBoolean running = new AtomicBoolean(true);


    public StarHardDecoder(int width, int height, int frameRate, byte[] csd_0, byte[] csd_1) {
        this.frameRate = frameRate;
        this.width = width;
        this.height = height;
        // Each codec-specific block gets the 4-byte start code 00 00 00 01 in front, so a 10-byte
        // csd_0 becomes a 14-byte csd0. These prefixed copies go into the format and are also
        // prepended to some frames in queueFrame.
        this.csd0 = new byte[csd_0.length + 4];
        this.csd1 = new byte[csd_1.length + 4];
        this.csd0[0] = 0;
        this.csd0[1] = 0;
        this.csd0[2] = 0;
        this.csd0[3] = 1;
        System.arraycopy(csd_0, 0, this.csd0, 4, csd_0.length);
        this.csd1[0] = 0;
        this.csd1[1] = 0;
        this.csd1[2] = 0;
        this.csd1[3] = 1;
        System.arraycopy(csd_1, 0, this.csd1, 4, csd_1.length);
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, this.width, this.height);
        // Requests semi-planar YUV420 output, which is why the output thread sizes each frame as
        // width × height × 3 / 2.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            format.setString(MediaFormat.KEY_FRAME_RATE, null);
        } else {
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        }
        format.setByteBuffer("csd-0", ByteBuffer.wrap(this.csd0));
        format.setByteBuffer("csd-1", ByteBuffer.wrap(this.csd1));
        try {
            codec = MediaCodec.createDecoderByType(MIME_TYPE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // No surface is given, so decoded pixels come back in byte buffers that the output thread
        // copies out.
        codec.configure(format, null, null, 0);
        codec.start();
        // The thread keeps polling until stop clears the running flag, so callers must call stop
        // to end it.
        new Thread(new TakeOutputDataThread()).start();
    }

    private OutputStream outputStream;
    private int frameCount = 0;

    /**
     * Opens a buffered stream to decode.yuv on the first call, then writes each buffer to it. The
     * output thread closes the stream and sets it to null when it finishes or is interrupted.
     */
    private void dumpToFile(byte[] data) {
        if (outputStream == null) {
            File file = new File("/mnt/sdcard/", "decode.yuv");
            File file1 = new File(file.getParent());
            if (!file1.exists()) {
                file1.mkdir();
            }
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                outputStream = new BufferedOutputStream(new FileOutputStream(file));
                StarLog.d("HardDecoder", "outputStream initialized");
            } catch (IOException e) {
                StarLog.d("HardDecoder", "outputStream Error");
                e.printStackTrace();
                StarLog.e("HardDecoder", e.getMessage());

            } catch (Exception e) {
                e.printStackTrace();
                StarLog.e("HardDecoder", e.getMessage());
            }
        }
        try {
            outputStream.write(data, 0, data.length);
            StarLog.d("HardEncoder", "outputStream write " + data.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized with isRunning. The queue is cleared and then given an empty array, so a thread
     * blocked in takeDecodedFrame wakes and receives a zero-length frame instead of waiting
     * forever.
     */
    public synchronized void stop() {
        try {
            codec.stop();
            codec.release();
            running.set(false);
            decodedQueue.clear();
            decodedQueue.put(new byte[0]);
        } catch (Exception e) {
            e.printStackTrace();
            StarLog.e("Exception", e.getMessage());
        }
        StarLog.d("StarHardDecoder", "StarHardDecoder stop!!!");
    }

    class TakeOutputDataThread implements Runnable {

        @Override
        public void run() {
            try {
                int outputCount = 0;
                // Each pass waits up to TIMEOUT_USEC (10 ms) for a decoded buffer. A negative
                // index, including the -1 left when dequeueing throws, leads to a 5 ms sleep and
                // another try.
                while (isRunning()) {
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    int w = 0;
                    int h = 0;
                    int ksw = 0;
                    int ksh = 0;
                    int color_format = 0;
                    MediaCodec mediaCodec = codec;
                    int outputBufferIndex = -1;
                    try {
                        outputBufferIndex = mediaCodec.dequeueOutputBuffer(info, TIMEOUT_USEC);
                    } catch (Exception e) {
                        e.printStackTrace();
                        StarLog.e("Exception", e.getMessage());
                    }

                    if (outputBufferIndex >= 0) {
                        StarLog.d("HardDecoder", "output " + outputCount++ + "dataLen = " + info.size);
                        ByteBuffer byteBuffer;
                        // From API 21 the buffer is fetched by index. Older versions use the array
                        // captured by the first queueFrame call.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            byteBuffer = mediaCodec.getOutputBuffer(outputBufferIndex);
                        } else {
                            byteBuffer = outputBuffers[outputBufferIndex];
                        }
                        // The output format is read for every buffer, so a size change reported by
                        // the codec applies to the next copy.
                        MediaFormat format = codec.getOutputFormat();
                        color_format = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                        w = format.getInteger(MediaFormat.KEY_WIDTH);
                        // Use the crop rectangle when the decoder reports both edges
                        if (format.containsKey("crop-left") && format.containsKey("crop-right")) {
                            // Crop edges are inclusive: crop-left 0 and crop-right 639 give a
                            // width of 640.
                            w = format.getInteger("crop-right") + 1 - format.getInteger("crop-left");
                        }
                        h = format.getInteger(MediaFormat.KEY_HEIGHT);
                        if (format.containsKey("crop-top") && format.containsKey("crop-bottom")) {
                            h = format.getInteger("crop-bottom") + 1 - format.getInteger("crop-top");
                        }
                        // getInteger throws when a key is absent, so an absent key leaves the
                        // value at 0.
                        ksw = format.containsKey("stride") ? format.getInteger("stride") : 0;
                        ksh = format.containsKey("slice-height") ? format.getInteger("slice-height") : 0;
                        StarLog.d("HardDecoder", "color_format = " + color_format + " || w = " + w + ",h = " + h + "||ksw = " + ksw + ",ksh = " + ksh);

                        byte[] outData = null;
                        // A reported stride and slice height size the copy to the padded layout,
                        // e.g. 1280 × 736 × 3 / 2 = 1,413,120 bytes. Without them the visible size
                        // is used, e.g. 640 × 480 gives 460,800.
                        if (ksw != 0 && ksh != 0) {
                            outData = new byte[ksw * ksh * 3 / 2];
                        } else {
                            outData = new byte[w * h * 3 / 2];
                        }
                        byteBuffer.get(outData);
                        byteBuffer.clear();
                        // The buffer goes back to the codec only after its bytes are copied,
                        // because the codec may reuse it once released.
                        codec.releaseOutputBuffer(outputBufferIndex, false);
                        decodedQueue.offer(outData);


                    } else {
                        try {
                            StarLog.d("HardDecoder ", "outputBufferIndex = " + outputBufferIndex + " output sleep 5ms");
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            if (outputStream != null) {
                                outputStream.close();
                                outputStream = null;
                            }
                        }
                    }
                }
                // Normal loop exit after stop: close the dump stream if one was opened.
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                StarLog.e("Exception", e.getMessage());
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    outputStream = null;
                }
            }
        }
    }

    private long nextTimestamp() {
        // Presentation times in microseconds grow by 1,000,000 / frameRate per frame, plus 132.
        // frameCount is incremented first, so at 25 fps the first frame gets 40,000 + 132 = 40,132
        // and the second 80,132.
        long tim = (1000000L * (++this.frameCount)) / this.frameRate;
        return 132 + tim;
    }

    public void queueFrame(byte[] data, int isKeyFrame) {
        this.currentFrame = data;
        try {
            // The buffer arrays are fetched once, on the first call, after the constructor has
            // started the codec.
            if (inputBuffers == null) {
                inputBuffers = codec.getInputBuffers();
                outputBuffers = codec.getOutputBuffers();
            }

            // A timeout of 0 makes this non-blocking: if no input buffer is free, the frame is
            // dropped without an error.
            int inputBufferIndex = codec.dequeueInputBuffer(0);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();

                int size = this.currentFrame.length;
                // Every ninth buffer index gets the SPS/PPS prepended
                if (inputBufferIndex % 9 == 0) {
                    byte[] data1 = new byte[csd0.length + csd1.length + this.currentFrame.length];
                    System.arraycopy(csd0, 0, data1, 0, csd0.length);
                    System.arraycopy(csd1, 0, data1, csd0.length, csd1.length);
                    System.arraycopy(this.currentFrame, 0, data1, csd0.length + csd1.length, this.currentFrame.length);
                    inputBuffer.put(data1);
                    size = data1.length;
                } else {
                    inputBuffer.put(this.currentFrame);
                }
                codec.queueInputBuffer(inputBufferIndex, 0, size, nextTimestamp(), 0);

                inputIndexQueue.put(inputBufferIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public synchronized boolean isRunning() {
        return running.get();
    }

    /**
     * Blocks until a decoded frame or the empty array put by stop arrives. Returns null if the
     * waiting thread is interrupted.
     */
    public byte[] takeDecodedFrame() {
        try {
            return (byte[]) decodedQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

}
