/*
 * Tells whether the maker reported in Build.MANUFACTURER is Huawei or Honor, ignoring case.
 */
package com.albetia.youguang.util;

import android.os.Build;

/**
 * Facts about the device.
 */
public class DeviceUtil {

    public static boolean isHuaweiDevice() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
