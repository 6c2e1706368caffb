/*
 * Path helpers that report success as a boolean instead of throwing: they create a directory
 * chain, delete a file, or make sure a file exists by creating it and its parent directories.
 */
package com.albetia.youguang.util;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * Small file helpers on paths.
 */
public class FileUtils2 {

    public static boolean createDirs(String dirPath) {
        File dir = new File(dirPath);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // A missing file reports false, the same as a failed delete.
        return file.exists() && file.delete();
    }

    public static boolean isFileAvailable(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        try {
            // An existing file is returned as it is. Otherwise the parent directories are created
            // first, because createNewFile fails when they are missing.
            return file.isFile() || (createDirs(file.getParent()) && file.createNewFile());
        } catch (IOException e) {
            return false;
        }
    }
}
