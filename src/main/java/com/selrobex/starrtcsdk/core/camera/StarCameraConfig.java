package com.selrobex.starrtcsdk.core.camera;

public class StarCameraConfig {
    /**
     * selectPreviewSize overwrites width and height with the chosen camera output size.
     */
    public int width;
    public int height;
    public int p;
    // frame interval in milliseconds for timed capture
    public int frameTime;
}
