/*
 * A plain SurfaceView that exposes its Surface and reports surface creation to one
 * IStarVideoCallback and one IStarVideoChangeCallback. It registers itself as its holder's
 * callback and tracks whether the surface exists. onCreated fires either when the surface appears
 * or at once when a callback is added while the surface already exists. The Surface object is
 * cached on first request and dropped when the surface is destroyed.
 */
package com.selrobex.starrtcsdk.core.player.surface_video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;
import com.selrobex.starrtcsdk.core.player.IStarVideoChangeCallback;
import com.selrobex.starrtcsdk.core.player.IStarVideoView;
import com.selrobex.starrtcsdk.core.player.StarPlayerScaleType;
import com.selrobex.starrtcsdk.core.utils.StarLog;

public class SurfaceVideoView extends SurfaceView implements SurfaceHolder.Callback,IStarVideoView{
    private SurfaceHolder surfaceHolder;
    private String logTag = "IStarVideoView_SurfaceVideoView";
    private Context context;

    public IStarVideoCallback videoCallback;
    public IStarVideoChangeCallback videoChangeCallback;
    private Boolean surfaceCreated = false;

    private int keepWatchId = -1;
    private StarPlayerScaleType scaleType = StarPlayerScaleType.DRAW_TYPE_CENTER;
    private int videoWidth = 0;
    private int videoHeight = 0;

    private Surface surface;

    //init
    public SurfaceVideoView(Context context) {
        super(context);
        initialize(context);
    }
    public SurfaceVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }
    public SurfaceVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }
    public SurfaceVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }
    public void initialize(Context context) {
        StarLog.d(logTag, "initSDK");
        this.context = context;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

    /**
     * Both z-order overrides are empty, so z-order requests to this view have no effect.
     */
    @Override
    public void setZOrderOnTop(boolean onTop) {
    }
    @Override
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
    }

    /**
     * Replaces any earlier callback; if the surface already exists, onCreated fires immediately on
     * the caller's thread.
     */
    @Override
    public void addCallback(IStarVideoCallback callback){
        StarLog.d(logTag, "addCallback");
        videoCallback = callback;
        if(surfaceCreated){
            videoCallback.onCreated();
        }
    }
    @Override
    public void addChangeCallback(IStarVideoChangeCallback callback) {
        videoChangeCallback=callback;
    }
    /**
     * Returns the ordinal, so the value follows StarPlayerScaleType's declaration order.
     */
    @Override
    public int getScaleType() {
        return scaleType.ordinal();
    }
    @Override
    public void removeCallback() {
        videoCallback = null;
    }
    /**
     * Caches the holder's Surface on the first call; surfaceDestroyed clears the cache so the next
     * call fetches it again.
     */
    public Surface getSurface(){
        if(surface==null){
            surface = surfaceHolder.getSurface();
        }
        return surface;
    }

    //other interface
    @Override
    public void setKeepWatchId(int id){
        keepWatchId = id;
    }
    @Override
    public void setScaleType(int videoWidth,int videoHeight,StarPlayerScaleType type){
        // Before the first layout the view has zero size, and the call returns without storing the
        // new video size or scale type, so earlier values stay.
        if(getHeight()==0||getWidth()==0){
            StarLog.d(logTag, "transformVideo, getHeight=" + getHeight() + ",getWidth=" + getWidth());
            return;
        }
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.scaleType=type;
        StarLog.d(logTag, "transformVideo, videoWidth=" + videoWidth + ",videoHeight=" + videoHeight);
    }

    /**
     * onCreated fires before onChanged, and each only if that callback has been added.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        StarLog.d(logTag, "surfaceCreated");
        surfaceCreated = true;

        if(videoCallback!=null){
            videoCallback.onCreated();
        }
        if(videoChangeCallback!=null){
            videoChangeCallback.onChanged();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        StarLog.d(logTag, "surfaceChanged"+width+"|"+height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        StarLog.d(logTag, "surfaceDestroyed");
        // surfaceCreated is reset here, so addCallback does not fire onReady after the
        // surface is destroyed.
        surfaceCreated = false;
        surface = null;
    }

}
