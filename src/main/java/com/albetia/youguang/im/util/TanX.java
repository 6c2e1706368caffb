/*
 * Debug logging to logcat under two tags: one for general IM events and one for XMPP traffic.
 */
package com.albetia.youguang.im.util;

import android.util.Log;

/** IM debug log. */
public class TanX {
    public static void Log(String msg) {
        // valueOf turns null into "null", because Log.d does not accept a null message.
        Log.d("TanX", String.valueOf(msg));
    }

    public static void LogXmpp(String msg) {
        Log.d("TanX-Xmpp", String.valueOf(msg));
    }
}
