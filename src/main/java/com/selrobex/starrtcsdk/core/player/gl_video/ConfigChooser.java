/*
 * Picks the EGL framebuffer configuration for the GL video view. chooseConfig queries EGL twice
 * with a fixed request for a 5-6-5 colour, multisampled, OpenGL ES 2 renderable surface: once to
 * count matches and once to fetch them. findConfig then scans those candidates for the first whose
 * depth and stencil are at least, and whose red, green, blue and alpha sizes exactly equal, the
 * sizes given to the constructor.
 */
package com.selrobex.starrtcsdk.core.player.gl_video;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class ConfigChooser implements GLSurfaceView.EGLConfigChooser{
    /**
     * Attribute list ended by EGL_NONE, as eglChooseConfig requires; it asks for one sample buffer
     * with 4 samples, so only multisampled configs are returned.
     */
    private static int configSpec[] = new int[]{
            EGL10.EGL_RED_SIZE,         5,
            EGL10.EGL_GREEN_SIZE,       6,
            EGL10.EGL_BLUE_SIZE,        5,
            EGL10.EGL_SAMPLE_BUFFERS,   1,
            EGL10.EGL_SAMPLES,          4,
            EGL10.EGL_RENDERABLE_TYPE,  EGL14.EGL_OPENGL_ES2_BIT,
            EGL10.EGL_NONE
    };
    protected int redSize,greenSize,blueSize,alphaSize,depthSize,stencilSize;

    private static int defaultAlphaSize = 4;


    /**
     * One-element scratch array reused by every getConfigAttrib call, so each query overwrites the
     * previous value.
     */
    private int[] attribValue = new int[1];

    /**
     * Falls back to defaultValue when EGL reports the query failed; findConfig passes 0, so a
     * failed depth query still passes when depthSize is 0.
     */
    private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config,int attr, int defaultValue){
        if(egl.eglGetConfigAttrib(display, config, attr, attribValue)){
            return attribValue[0];
        }
        return defaultValue;
    }

    public ConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize){
        this.redSize = redSize;
        this.greenSize = greenSize;;
        this.blueSize = blueSize;
        this.alphaSize = alphaSize;
        this.depthSize = depthSize;
        this.stencilSize = stencilSize;
    }
    public EGLConfig findConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs){
        for(EGLConfig config : configs){
            int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
            int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
            // Example with the sizes (5, 6, 5, 0, 0, 0): a config with 16-bit depth passes this
            // test, but an 8-8-8-8 colour config is then skipped by the exact match below.
            if ((d >= depthSize) && (s >= stencilSize)) {
                int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                if ((r == redSize) && (g == greenSize)
                        && (b == blueSize) && (a == alphaSize)) {
                    return config;
                }
            }
        }
        return null;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] num_config = new int[1];
        // With a null config array EGL only writes the number of matches into num_config.
        egl.eglChooseConfig(display, configSpec, null, 0, num_config);

        int numConfigs = num_config[0];

        if (numConfigs <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }

        EGLConfig[] configs = new EGLConfig[numConfigs];
        egl.eglChooseConfig(display, configSpec, configs, numConfigs,
                num_config);
        // When no matching config passes the exact RGBA check in findConfig, the first config
        // reported by eglChooseConfig is used instead.
        EGLConfig config = findConfig(egl, display, configs);
        if (config == null) {
            config = configs[0];
        }
        return config;
    }
}
