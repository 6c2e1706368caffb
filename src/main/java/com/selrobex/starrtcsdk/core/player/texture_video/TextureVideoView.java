package com.selrobex.starrtcsdk.core.player.texture_video;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;
import com.selrobex.starrtcsdk.core.player.IStarVideoChangeCallback;
import com.selrobex.starrtcsdk.core.player.IStarVideoView;
import com.selrobex.starrtcsdk.core.player.StarPlayerScaleType;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A TextureView-backed video target that mimics the SurfaceView-style interface, so callers can
 * switch views without change.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener, IStarVideoView {

    private String tag = "IStarVideoView_" + "TextureVideoView";

    private Context context;

    private Surface surface;
    /**
     * Set when the SurfaceTexture arrives and cleared in onSurfaceTextureDestroyed.
     */
    private Boolean surfaceAvailable = false;
    /**
     * -1 matches no stream until setKeepWatchId is called; frames are counted only when this
     * equals SelroBexCore.updateInterval.
     */
    private int keepWatchId = -1;
    private Matrix matrix;
    private StarPlayerScaleType scaleType = StarPlayerScaleType.DRAW_TYPE_CENTER;
    //当前显示的画面的宽高。用于比例还原
    private AtomicInteger videoWidth = new AtomicInteger(0);
    private AtomicInteger videoHeight = new AtomicInteger(0);
    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public IStarVideoCallback videoCallback;
    @Override
    public void removeCallback() {
        videoCallback = null;
    }

    public void init(Context context) {
        this.context = context;
        setSurfaceTextureListener(this);
    }

    @Override
    public void addCallback(IStarVideoCallback videoCallback) {
        this.videoCallback = videoCallback;
        // A callback registered after the surface is already up is told at once, so it never
        // misses onSurfaceReady.
        if (surfaceAvailable) {
            this.videoCallback.onCreated();
        }
    }

    @Override
    public void setZOrderOnTop(boolean onTop) {
        //MUSTDO nothing here. use for compatible with SurfaceView
    }

    @Override
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        //MUSTDO nothing here. use for compatible with SurfaceView
    }

    public IStarVideoChangeCallback videoChangeCallback;
    @Override
    public void addChangeCallback(IStarVideoChangeCallback videoChangeCallback) {
        this.videoChangeCallback = videoChangeCallback;
    }

    @Override
    public int getScaleType(){
        return scaleType.ordinal();
    }

    /**
     * Creates the Surface lazily from the current SurfaceTexture and reuses it until
     * onSurfaceTextureDestroyed clears it.
     */
    public Surface getSurface() {
        if (surface == null) {
            surface = new Surface(getSurfaceTexture());
        }
        return surface;
    }

    /**
     * Invoked when a TextureView's SurfaceTexture is ready for use.
     *
     * @param surface The SurfaceTexture that is ready for use
     * @param width   The width of the surface
     * @param height  The height of the surface
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        StarLog.d("", "TextureView sonSurfaceTextureAvailable");
        surfaceAvailable = true;
        if (videoCallback != null) {
            videoCallback.onCreated();
        }
        if(videoChangeCallback != null) {
            videoChangeCallback.onChanged();
        }
    }

    /**
     * Invoked when the specified SurfaceTexture is about to be destroyed.
     * If returns true, no rendering should happen inside the surface texture after this method
     * is invoked. If returns false, the client needs to call {@link SurfaceTexture#release()}.
     *
     * @param surface The SurfaceTexture about to be destroyed
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        StarLog.d("", "TextureView onSurfaceTextureDestroyed");
        // Dropping the cached Surface forces getSurface to wrap the next SurfaceTexture instead of
        // a dead one.
        this.surface = null;
        surfaceAvailable = false;
        // Returning false leaves release of the SurfaceTexture to the client, as the listener
        // contract states.
        return false;
    }

    /**
     * Invoked when the specified SurfaceTexture's buffers size changed.
     *
     * @param surface The SurfaceTexture whose size changed.
     * @param width   The new width of the surface
     * @param height  The new height of the surface
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        StarLog.d("", "TextureView onSurfaceTextureSizeChanged" + width + "|" + height);
    }

    /**
     * Invoked when the specified SurfaceTexture is updated through
     * {@link SurfaceTexture#updateTexImage()}.
     *
     * @param surface The SurfaceTexture that is updated.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        StarLog.d("", "TextureView onSurfaceTextureUpdated");
        // Counts frames drawn for the watched stream; this runs for every frame, so keep it light.
        if(keepWatchId == SelroBexCore.updateInterval){
            SelroBexCore.tickCount += 1;
        }
    }

    @Override
    public void setKeepWatchId(int id){
        keepWatchId = id;
    }

    @Override
    public void setScaleType(final int width, int height, final StarPlayerScaleType renderType) {
        // Skips the call before layout, when a zero view size would divide by zero; the video size
        // is then not stored either.
        if(getHeight()==0 || getWidth()==0){
            return;
        }
        StarLog.d("=====starRenderResize=====", width+"/"+height);

        videoWidth.set(width);
        videoHeight.set(height);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        scaleType=renderType;
        // Non-STRETCH modes start from cover-style scaling. Example: a 1080x1920 view (0.5625)
        // with 640x480 video (1.333) gives scaleX = 1.333/0.5625 ≈ 2.37, so width overflows and is
        // cropped.
        float viewRatio = (float) viewWidth / viewHeight;
        // A zero video height yields an infinite or NaN ratio here; the code does not guard it.
        float videoRatio = (float) videoWidth.get() / videoHeight.get();
        float scaleX = 1f;
        float scaleY = 1f;
        if (viewRatio > videoRatio) {
            scaleY = viewRatio /videoRatio;
        } else {
            scaleX =videoRatio / viewRatio;
        }
        // Integer division: an odd view size puts the pivot half a pixel left of or above centre.
        float pivotX = viewWidth / 2;
        float pivotY = viewHeight / 2;
        switch (renderType) {
            case DRAW_TYPE_STRETCH:
                // STRETCH resets scale to 1 so the texture fills the view exactly, ignoring aspect
                // ratio.
                pivotX = 0;
                pivotY = 0;
                scaleX = 1;
                scaleY = 1;
                break;
            case DRAW_TYPE_TOP:
                pivotX = viewWidth / 2;
                pivotY = 0;
                break;
            case DRAW_TYPE_BOTTOM:
                pivotX = viewWidth / 2;
                pivotY = viewHeight;
                break;
            case DRAW_TYPE_TOTAL_GRAPH:
                // TOTAL_GRAPH shrinks one axis by the inverse ratio to fit the whole frame.
                // Example: a 1920x1080 view (1.778) with 4:3 video (1.333) gives scaleX = 0.75,
                // leaving side bars.
                if (viewRatio > videoRatio) {
                    pivotX = viewWidth / 2;
                    pivotY = viewHeight / 2;
                    scaleX = videoRatio / viewRatio;
                    scaleY = 1;
                } else {
                    pivotX = viewWidth / 2;
                    pivotY = viewHeight / 2;
                    scaleX = 1;
                    scaleY = viewRatio/videoRatio;
                }
                break;
            case DRAW_TYPE_CENTER:
            default:
                pivotX = viewWidth / 2;
                pivotY = viewHeight / 2;

                break;
        }
        // A fresh matrix each call, so scales never build up across resizes.
        Matrix m = new Matrix();
        m.postScale(scaleX, scaleY, pivotX, pivotY);
        setTransform(m);
        postInvalidate();
    }
}
