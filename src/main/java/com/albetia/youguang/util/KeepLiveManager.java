package com.albetia.youguang.util;

import android.content.Context;
import android.os.Handler;

import com.selrobex.demo.demo.service.KeepLiveServiceHelper;
import com.selrobex.demo.utils.AEvent;

public class KeepLiveManager {
    private final Context context;
    private static KeepLiveManager instance;

    private KeepLiveManager(Context context) {
        this.context = context;
    }

    public static KeepLiveManager getInstance(Context context) {
        if (instance == null) {
            instance = new KeepLiveManager(context.getApplicationContext());
            AEvent.setHandler(new Handler());
        }
        return instance;
    }


    public void stop() {
        KeepLiveServiceHelper.getInstance(context).onDestroy();
    }

    public void start() {
        KeepLiveServiceHelper.getInstance(context).onStartCommand();
    }

}
