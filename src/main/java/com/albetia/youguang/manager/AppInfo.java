/*
 * Static helpers that read the app's own package, through BaseApplication's context or a given
 * one.
 */
package com.albetia.youguang.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.albetia.youguang.BaseApplication;

/**
 * The app's package, version and main process name.
 */
public class AppInfo {

    public static String getPackageName() {
        return BaseApplication.getAppContext().getPackageName();
    }

    /**
     * The main process is named after the package.
     */
    public static String getMainProcessName() {
        return getPackageName();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 asks for the basic package info only; if the package cannot be found, null
            // is returned.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // Never null: "" replaces a missing package info or version name.
        return info == null || info.versionName == null ? "" : info.versionName;
    }
}
