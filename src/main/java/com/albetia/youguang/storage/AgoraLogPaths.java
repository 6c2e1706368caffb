/*
 * Returns the absolute path of a log file named agora-rtc.log inside a log directory, creating
 * that directory when it is missing; an empty string means the directory could not be created.
 */
package com.albetia.youguang.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * Small helper that centralizes Agora log-related paths.
 */
public class AgoraLogPaths {

    public static String getLogFilePath(Context context) {
        File businessDir = null;
        // From Android Q the app-specific external documents directory is used, which needs no
        // storage permission; older versions use a folder named after the package at the external
        // storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            businessDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "log");
        } else {
            //noinspection deprecation
            String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator
                    + context.getPackageName()
                    + File.separator
                    + "log";
            businessDir = new File(sdPath);
            // A failed mkdir makes this return "".
            if (!businessDir.exists() && !businessDir.mkdir()) {
                return "";
            }
        }

        // mkdir creates only the last directory level, so its parent must already exist.
        if (businessDir != null && !businessDir.exists() && !businessDir.mkdir()) {
            return "";
        }
        return new File(businessDir, "agora-rtc.log").getAbsolutePath();
    }
}
