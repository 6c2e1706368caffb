/*
 * Hosts one video rendering view, picked by a global OpenGL ES flag, that fills this layout, and
 * keeps the last video size and scale type. Size and scale changes are posted to the UI thread and
 * reach the inner view only after its creation callback has set initOk, at which point a size
 * stored earlier is replayed. A global layout listener reapplies the scale type after layout
 * passes once a size is known. In this class initOk turns true only through the wrapper that
 * addCallback registers.
 */
package com.selrobex.starrtcsdk.core.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.player.gl_video.MediaGLSurfaceView;
import com.selrobex.starrtcsdk.core.player.texture_video.TextureVideoView;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 视频显示View。直播视频显示View。
 */
@KeepMe
public class StarPlayer extends RelativeLayout {

    /**
     * Either a MediaGLSurfaceView or a TextureVideoView, created in init and added as a full-size
     * child.
     */
    public IStarVideoView videoView;
    /**
     * Stays -1 until setKeepWatchId, which also passes the id on to the inner view.
     */
    private int keepWatchId;

    /**
     * Last known video dimensions; 0 means unknown and stops the layout listener and the creation
     * callback from applying a size.
     */
    AtomicInteger videoWidth;
    AtomicInteger videoHeight;

    StarPlayerScaleType scaleType;
    /**
     * Until this is true, size and scale changes are only stored, not sent to the inner view.
     */
    boolean initOk = false;

    public StarPlayer(Context context) {
        this(context, null);
    }

    public StarPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor init is skipped, so videoView stays null there.
        if (this.isInEditMode()) {
            return;
        }
        this.init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StarPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (this.isInEditMode()) {
            return;
        }
        this.init(context, attrs);
    }

    /**
     * Wraps the caller's callback, which may be null: on creation it marks the player ready and
     * replays a stored size; on error it forwards the code and detaches callbacks from the inner
     * view.
     */
    public void addCallback(IStarVideoCallback callback) {
        StarLog.d("StarPlayer", "addCallback!!!!!!!!!!!!");
        this.videoView.addCallback(new IStarVideoCallback() {
            @Override
            public void onCreated() {
                StarLog.d("StarPlayer", "addCallback!!!!!!!!!!!!onCreated");
                StarPlayer.this.initOk = true;
                if (callback != null) {
                    callback.onCreated();
                }
                // Replays a size set before the surface existed, e.g. setVideoSize(640, 480)
                // called early is applied here with the current scale type.
                if (StarPlayer.this.videoHeight.get() != 0 && StarPlayer.this.videoWidth.get() != 0) {
                    StarPlayer.this.setVideoSize(StarPlayer.this.videoWidth.get(), StarPlayer.this.videoHeight.get());
                }
            }

            @Override
            public void onError(int errorCode) {
                StarLog.e("StarPlayer", "addCallback!!!!!!!!!!!!onError");
                if (callback != null) {
                    callback.onError(errorCode);
                }
                StarPlayer.this.videoView.removeCallback();
            }
        });
    }

    /**
     * Resets the state, defaulting to centered scaling, then builds the renderer; the inner view
     * receives the application context rather than the given one.
     */
    public void init(Context context, AttributeSet attrs) {
        this.keepWatchId = -1;
        this.initOk = false;
        this.videoWidth = new AtomicInteger(0);
        this.videoHeight = new AtomicInteger(0);
        this.scaleType = StarPlayerScaleType.DRAW_TYPE_CENTER;
        if (SelroBexCore.openGLESEnable) {
            if (attrs == null) {
                this.videoView = new MediaGLSurfaceView(context.getApplicationContext());
            } else {
                this.videoView = new MediaGLSurfaceView(context.getApplicationContext(), attrs);
            }
        } else {
            if (attrs == null) {
                this.videoView = new TextureVideoView(context.getApplicationContext());
            } else {
                this.videoView = new TextureVideoView(context.getApplicationContext(), attrs);
            }
        }
        // -1 is MATCH_PARENT in both directions, so the renderer covers the whole layout.
        LayoutParams params = new LayoutParams(-1, -1);
        this.addView((View) this.videoView, params);
        // Keeps the fit in step with this view's size by reapplying the scale type after layout;
        // skipped while either video dimension is 0.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (StarPlayer.this.videoHeight.get() != 0 && StarPlayer.this.videoWidth.get() != 0) {
                    StarPlayer.this.setScalType(StarPlayer.this.scaleType);
                }
            }
        });
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void setKeepWatchId(int watchId) {
        this.keepWatchId = watchId;
        this.videoView.setKeepWatchId(watchId);
    }

    /**
     * Posted so the field write and the call into the view run on the UI thread; the type is
     * stored even before initOk, so later size updates and the creation callback use it.
     */
    public void setScalType(final StarPlayerScaleType type) {
        this.post(new Runnable() {
            public void run() {
                StarPlayer.this.scaleType = type;
                if (StarPlayer.this.initOk) {
                    StarPlayer.this.videoView.setScaleType(StarPlayer.this.videoWidth.get(), StarPlayer.this.videoHeight.get(), type);
                }

            }
        });
    }

    /**
     * Stores the dimensions on the UI thread and, once ready, re-fits with the current scale type;
     * before that, the creation callback picks them up.
     */
    public void setVideoSize(final int width, final int height) {
        this.post(new Runnable() {
            public void run() {
                StarPlayer.this.videoWidth.set(width);
                StarPlayer.this.videoHeight.set(height);
                if (StarPlayer.this.initOk) {
                    StarPlayer.this.videoView.setScaleType(StarPlayer.this.videoWidth.get(), StarPlayer.this.videoHeight.get(), StarPlayer.this.scaleType);
                }

            }
        });
    }
    public void setZOrderMediaOverlay(boolean isMediaOverlay){
        this.videoView.setZOrderMediaOverlay(isMediaOverlay);
    }
    public void setZOrderOnTop(boolean onTop){
        this.videoView.setZOrderOnTop(onTop);
    }
}
