/*
 * Reads device facts from android.os.Build and the secure settings. Every method is a static
 * pass-through, except getDeviceID, which has a fallback.
 */
package com.selrobex.starrtcsdk.core.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/** Device facts the SDK reports and branches on. */
public class DeviceUtils {

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getSystemVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSystemVersionInfo() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns ANDROID_ID from secure settings. With a null context, or when the setting reads as
     * null, it returns Build.FINGERPRINT instead, a value shared by every device of the same
     * build.
     */
    public static String getDeviceID(Context context) {
        String id = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? Build.FINGERPRINT : id;
    }
}
