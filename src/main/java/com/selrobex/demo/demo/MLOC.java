package com.selrobex.demo.demo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

/**
 * Settings of the RTC glue: the servers the SDK connects to, the user id it logs in with, and
 * flags the service sets. The servers are "host:port" and default to this machine; the system
 * property "selrobex.rtc.host" points all of them at another host.
 */
public class MLOC {
    public static final String SERVER_HOST = System.getProperty("selrobex.rtc.host", "127.0.0.1");
    public static String IM_SERVER_URL = SERVER_HOST + ":19903";
    public static String CHATROOM_SERVER_URL = SERVER_HOST + ":19906";
    public static String LIVE_SRC_SERVER_URL = SERVER_HOST + ":19931";
    public static String LIVE_VDN_SERVER_URL = SERVER_HOST + ":19928";
    public static String VOIP_SERVER_URL = SERVER_HOST + ":10086";

    public static String userId = "";
    public static boolean canPickupVoip = true;
    public static boolean hasNewC2CMsg = false;
    public static boolean hasNewGroupMsg = false;

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("selrobex_demo", Context.MODE_PRIVATE);
        if (userId == null || userId.isEmpty()) {
            userId = prefs.getString("userId", "");
        }
    }

    public static void saveUserId(String id) {
        userId = id;
        if (prefs != null) {
            prefs.edit().putString("userId", id).apply();
        }
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void showMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
