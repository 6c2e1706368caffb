/*
 * The constructor registers a broadcast receiver on the given activity for the WPS save and close
 * actions and forwards them to a WpsCallback. A save reports the path given to the constructor,
 * and a close calls doFinish. The receiver is never unregistered here, so the owner must pass
 * getReceiver() to unregisterReceiver on the same activity before it is destroyed. Otherwise
 * Android reports the registration as leaked, and callbacks can still arrive.
 */
package com.albetia.youguang.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * A document opened in WPS: listens for WPS saving the file (callback.doRequest with its path) and
 * closing it (callback.doFinish). The receiver is registered here and unregistered by the owner.
 */
public class WpsDocumentOpener {

    public static final String ACTION_SAVE = "cn.wps.moffice.file.save";
    public static final String ACTION_CLOSE = "cn.wps.moffice.file.close";

    public interface WpsCallback {
        void doRequest(String what);

        void doFinish();
    }

    private final BroadcastReceiver receiver;

    public WpsDocumentOpener(final WpsCallback callback, String name, final String path, boolean readOnly, Activity activity) {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ACTION_SAVE.equals(intent.getAction())) {
                    // The path is the one captured at construction; the intent's extras are not
                    // read.
                    callback.doRequest(path);
                } else if (ACTION_CLOSE.equals(intent.getAction())) {
                    callback.doFinish();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SAVE);
        filter.addAction(ACTION_CLOSE);
        // RECEIVER_EXPORTED and the three-argument call exist only from Android 13, so older
        // versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // the broadcasts come from the WPS app
            activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    /**
     * The owner needs this reference to unregister the receiver.
     */
    public BroadcastReceiver getReceiver() {
        return receiver;
    }
}
