/*
 * Receives the drawing area size and per-frame redraw requests from the video view.
 */
package com.selrobex.starrtcsdk.core.player.gl_video;

public interface IMediaViewInfo {
    void setMediaViewport(int viewWidth, int viewHeight);
    void refreshMedia();
}
