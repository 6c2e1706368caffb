/*
 * GLSurfaceView renderer that leaves all drawing to an IMediaViewInfo: each frame calls
 * refreshMedia and each surface size change is passed on as the viewport. Creation of the GL
 * surface is recorded and reported to one IStarVideoCallback, at once if the callback is set
 * afterwards.
 */
package com.selrobex.starrtcsdk.core.player.gl_video;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MediaRenderer implements GLSurfaceView.Renderer {

    private IMediaViewInfo viewInfo = null;
    private IStarVideoCallback videoCallback;
    private Boolean surfaceCreated = false;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private Bitmap frameBitmap=null;

    /**
     * Reads a w by h RGBA block from the current framebuffer, rearranges channel bytes and flips
     * rows, since GL rows start at the bottom; with h = 4, source row 0 lands in row 3.
     */
    private Bitmap captureFrame(int w, int h, GL10 gl) {
        //获取原始RGBA数据
        int[]   pixelsBuffer = new int[w*h];
        int[]   pixelsBufferByte = new int[w*h];
        IntBuffer buffer=IntBuffer.wrap(pixelsBuffer);
        buffer.position(0);
        gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
        //像素值之和，用于判断是否读到数据
        double tmp = 0;
        //将RGBA转化为BGRA，并上下翻转
        for (int i=0; i<h; ++i) {
            for (int j=0; j<w; ++j) {
                // tmp sums the pixel values as signed ints; a total of zero is taken to mean
                // nothing was read, and null is returned.
                tmp += pixelsBuffer[i*w + j];
                int pixel = pixelsBuffer[i*w + j];
                int b = (pixel >> 16) & 0xff;
                int r = (pixel << 16) & 0xffff0000;
                int pix1 = (pixel & 0xff00ff00) | r | b;
                pixelsBufferByte[(h-i-1)*w + j] = pix1;
            }
        }

        //没有获取到数据
        if (tmp == 0) {
            return null;
        }
        else {
            Bitmap gldata = Bitmap.createBitmap(pixelsBufferByte, w, h, Bitmap.Config.ARGB_8888);
            return gldata;
        }
    }
    public void setVideoCallback(IStarVideoCallback videoCallback){
        this.videoCallback = videoCallback;
        // Covers a callback set after onSurfaceCreated has already run.
        if(surfaceCreated){
            this.videoCallback.onCreated();
        }
    }
    public void setViewInfo(IMediaViewInfo info){
        this.viewInfo = info;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if(viewInfo!=null) {
            viewInfo.refreshMedia();
        }
    }
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        if(viewInfo!=null) {
            viewInfo.setMediaViewport(width,height);
        }
    }
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        surfaceCreated = true;
        if(this.videoCallback!=null){
            this.videoCallback.onCreated();
        }
    }

}
