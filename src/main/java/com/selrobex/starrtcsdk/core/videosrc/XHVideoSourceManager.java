/*
 * Lazily created singleton that holds the frame callback, starting with a pass-through
 * XHVideoSourceCallback that callers may replace through the setter.
 */
package com.selrobex.starrtcsdk.core.videosrc;

import com.selrobex.starrtcsdk.KeepMe;

/**
 * 外部数据源管理库
*/
@KeepMe
public class XHVideoSourceManager {

    private static XHVideoSourceManager instance;
    public static XHVideoSourceManager getInstance(){
        if (instance==null){
            instance=new XHVideoSourceManager();
        }
        return instance;
    }

    private XHVideoSourceCallback dataCallback;
    public XHVideoSourceCallback getVideoSourceCallback(){
        return dataCallback;
    }
    /**
     * Stores whatever is passed, including null, which the getter then returns.
     */
    public void setVideoSourceCallback(XHVideoSourceCallback cb){
        this.dataCallback=cb;
    }

    private XHVideoSourceManager(){
        // Always true here, so every instance starts with the default callback.
        if (dataCallback==null){
            setVideoSourceCallback(new XHVideoSourceCallback());
        }
    }

}
