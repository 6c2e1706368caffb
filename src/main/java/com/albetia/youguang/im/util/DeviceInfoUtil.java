/*
 * Reads the device model, the Android release string and ANDROID_ID from the platform on every
 * call, with no caching.
 */
package com.albetia.youguang.im.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/** The device, as sent with a circle post. */
public class DeviceInfoUtil {
    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null, and callers get an empty string instead.
        return id == null ? "" : id;
    }
}
