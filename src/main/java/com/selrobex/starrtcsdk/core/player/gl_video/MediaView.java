/*
 * FrameLayout wrapper that builds one MediaGLSurfaceView and adds it as its child on window
 * attach; onPause and onResume must be forwarded from the host's lifecycle so the GL render thread
 * pauses and resumes.
 */
package com.selrobex.starrtcsdk.core.player.gl_video;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    /**
     * Public so callers can reach the GL view, for example to call setViewInfo.
     */
    public  MediaGLSurfaceView surfaceView;

    public final void onStart() {
    }
    public final void onCreate(Bundle savedInstanceState) {
    }
    public final void onPause() {
        surfaceView.onPause();
    }
    public final void onResume() {
        surfaceView.onResume();
    }

    public MediaView(Context context) {
        super(context);
        initSurfaceView(context);
    }
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurfaceView(context);
    }
    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSurfaceView(context);
    }
    private void initSurfaceView(Context context){
        surfaceView = new MediaGLSurfaceView(context);
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // addView throws if the child already has a parent, so on re-attach this layout's children
        // are removed first.
        if(surfaceView.getParent()!=null){
            this.removeAllViews();
        }
        this.addView(surfaceView);
    }
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

}
