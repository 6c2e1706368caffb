/*
 * Contract for a video rendering surface: callback registration, fitting a given video size with a
 * scale type, z-order control and a watch id.
 */
package com.selrobex.starrtcsdk.core.player;

public interface IStarVideoView {
    public void addCallback(IStarVideoCallback callback);
    public void addChangeCallback(IStarVideoChangeCallback callback);
    public void setScaleType(int videoWidth, int videoHeight, StarPlayerScaleType scaleType);
    public void removeCallback();
    public void setZOrderOnTop(boolean onTop);
    public void setZOrderMediaOverlay(boolean isMediaOverlay);
    public void setKeepWatchId(int watchId);
    public int getScaleType();
}
