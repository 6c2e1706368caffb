/*
 * A GLSurfaceView that draws video through a MediaRenderer and reports readiness to one external
 * IStarVideoCallback. Three flags track the surface existing, the view being attached to a window
 * and the renderer's GL surface being created; each of those events sets its flag and fires
 * onCreated only when the other two are already set, so whichever comes last triggers it. Drawing
 * and viewport sizing go to an IMediaViewInfo shared with the renderer, which gets sizes both from
 * layout and from GL surface changes.
 */
package com.selrobex.starrtcsdk.core.player.gl_video;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;
import com.selrobex.starrtcsdk.core.player.IStarVideoChangeCallback;
import com.selrobex.starrtcsdk.core.player.IStarVideoView;
import com.selrobex.starrtcsdk.core.player.StarPlayerScaleType;
import com.selrobex.starrtcsdk.core.utils.StarLog;

public class MediaGLSurfaceView extends GLSurfaceView implements IStarVideoView {
    String logTag = "IStarVideoView_GLSurfaceView";
    private MediaRenderer renderer = null;
    private IMediaViewInfo viewInfo = null;

    //外部可调控项
    IStarVideoCallback videoCallback;
    IStarVideoChangeCallback videoChangeCallback;
    /**
     * surfaceReady is cleared when the surface is destroyed, but attached and rendererReady are
     * never cleared, so a recreated surface fires onCreated again.
     */
    boolean surfaceReady = false;
    boolean attached = false;
    boolean rendererReady = false;

    private StarPlayerScaleType scaleType = StarPlayerScaleType.DRAW_TYPE_CENTER;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int keepWatchId = -1;

    public MediaGLSurfaceView(Context context) {
        super(context);
        initView();
    }

    public MediaGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        // GLSurfaceView only accepts these EGL settings before setRenderer, and setRenderMode
        // needs the render thread that setRenderer starts, so this order is required.
        setEGLContextClientVersion(2);
        setEGLContextFactory(new ContextFactory());
        setEGLConfigChooser(new ConfigChooser(5, 6, 5, 0, 0, 0));
        renderer = new MediaRenderer();
        renderer.setVideoCallback(new IStarVideoCallback() {
            @Override
            public void onCreated() {
                // Runs on the GL render thread, while the SurfaceHolder and attach callbacks run
                // on the UI thread.
                rendererReady = true;
                if (videoCallback != null && surfaceReady && attached) {
                    videoCallback.onCreated();
                }
            }

            @Override
            public void onError(int code) {
                StarLog.e(logTag, "mMediaRender create error");
            }
        });
        setRenderer(renderer);
        // Frames are then drawn only on requestRender or surface changes, each one calling the
        // shared view info's refreshMedia.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        this.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                StarLog.d(logTag,"MediaGLSurfaceView surface created");

                if (videoCallback != null && attached && rendererReady) {
                    videoCallback.onCreated();
                }
                if(videoChangeCallback!=null){
                    videoChangeCallback.onChanged();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                StarLog.d(logTag,"MediaGLSurfaceView surface Changed");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                StarLog.d(logTag,"MediaGLSurfaceView surface Destroyed");
            }
        });
    }
    public void emptyHook(){

    }
    /**
     * Unlike the other triggers, this fires onCreated as soon as the surface exists, without
     * checking attached or rendererReady; a later callback replaces the earlier one.
     */
    @Override
    public void addCallback(IStarVideoCallback callback){
        videoCallback = callback;
        if(surfaceReady){
            videoCallback.onCreated();
        }
    }
    @Override
    public void addChangeCallback(IStarVideoChangeCallback callback) {
        videoChangeCallback=callback;
    }
    @Override
    public int getScaleType() {
        // Returns the enum's ordinal, so the value follows StarPlayerScaleType's declaration
        // order.
        return scaleType.ordinal();
    }
    @Override
    public void removeCallback() {
        videoCallback = null;
    }
    @Override
    public SurfaceHolder getHolder(){
        return super.getHolder();
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (videoCallback != null && surfaceReady && rendererReady) {
            videoCallback.onCreated();
        }
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setViewport(getWidth(), getHeight());
    }
    @Override
    public void setKeepWatchId(int id) {
        keepWatchId = id;
    }
    /**
     * The video size and scale type are stored, but only the view's own size is passed on to the
     * view info.
     */
    @Override
    public void setScaleType(int videoWidth, int videoHeight, StarPlayerScaleType type) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.scaleType=type;
        setViewport(getWidth(),getHeight());
    }

    //======================================customer interface
    public void setViewport(int viewWidth,int viewHeight){
        // Does nothing until setViewInfo has supplied an IMediaViewInfo.
        if(viewInfo!=null){
            StarLog.d(logTag, "setViewPort:" + viewWidth + "|" + viewHeight);
            viewInfo.setMediaViewport(viewWidth,viewHeight);
        }
    }
    /**
     * The same object goes to the renderer, so it receives redraw calls on the GL thread as well
     * as sizes from this view.
     */
    public void setViewInfo(IMediaViewInfo info){
        this.viewInfo = info;
        renderer.setViewInfo(info);
    }
}
