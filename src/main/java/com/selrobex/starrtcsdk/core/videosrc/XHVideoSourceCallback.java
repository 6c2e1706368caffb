/*
 * Default frame hooks that return each audio or video frame unchanged; a subclass can override
 * either method to alter or replace frames.
 */
package com.selrobex.starrtcsdk.core.videosrc;

import com.selrobex.starrtcsdk.KeepMe;

@KeepMe
public class XHVideoSourceCallback {

    public  StarAudioData onAudioFrame(StarAudioData audioFrame){
        return audioFrame;//reserved
    }

    public  StarVideoData onVideoFrame(StarVideoData videoFrame){
        return videoFrame;//reserved
    }

}
