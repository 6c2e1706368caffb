/*
 * Gives the app one application-scoped entry point that starts and stops the keep-alive service
 * through KeepLiveServiceHelper. The first getInstance call also does one-time setup: it gives
 * AEvent a Handler and registers SelrobexServiceImpl with ARouter under the helper's route key.
 * That first call must therefore come before start or stop is used.
 */
package com.albetia.youguang.util;

import android.content.Context;
import android.os.Handler;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.launcher.ARouter;
import com.albetia.youguang.interfaces.SelrobexServiceImpl;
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
            // new Handler() binds to the calling thread's Looper, so the first getInstance call
            // must come from a thread that has one, normally the main thread.
            AEvent.setHandler(new Handler());
            // the route table the ARouter annotation processor would generate for SelrobexServiceImpl
            ARouter.getInstance().addRouteGroup(atlas -> atlas.put(KeepLiveServiceHelper.ROUTER_MALL_SERVICE,
                    RouteMeta.build(RouteType.PROVIDER, SelrobexServiceImpl.class, KeepLiveServiceHelper.ROUTER_MALL_SERVICE, "app", -1, Integer.MIN_VALUE)));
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
