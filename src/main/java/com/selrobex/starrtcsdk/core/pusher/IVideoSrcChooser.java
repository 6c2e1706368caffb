/*
 * Lets a caller install a different IXHRecorder in place of the current one.
 */
package com.selrobex.starrtcsdk.core.pusher;

public interface IVideoSrcChooser {
    void resetRecorder(IXHRecorder recorder);

    void setRecorder(IXHRecorder recorder);
}
