/*
 * Reports whether the device's active network is connected. The first three methods use
 * BaseApplication's context and are the same check. isWifiConnected uses the caller's context and
 * also requires the active network to be Wi-Fi.
 */
package com.albetia.youguang.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.albetia.youguang.BaseApplication;

/**
 * Connectivity of the device.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        Context context = BaseApplication.getAppContext();
        // Before the application context exists, the device is reported offline.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, as in airplane mode, counts as not connected.
        return info != null && info.isConnected();
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A connected mobile network returns false here even though the checks above return true.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
