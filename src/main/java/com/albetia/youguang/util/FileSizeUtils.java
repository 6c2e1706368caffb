/*
 * Measures folders by walking them recursively, prints byte counts in binary units, and empties
 * cache folders. getTotalCacheSize sums the internal and external caches, while clearCache empties
 * the internal cache and one extra folder the caller names.
 */
package com.albetia.youguang.util;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * File sizes as text, and the size and clearing of the app's cache.
 */
public class FileSizeUtils {

    public static String formatFileSize(double size) {
        // The pattern "#.00" always shows two decimals: 1536 bytes gives "1.50KB". Sizes under
        // 1024 are shown as whole bytes.
        DecimalFormat df = new DecimalFormat("#.00");
        if (size < 1024) {
            return ((long) size) + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            // 1024 * 1024 * 1024 still fits in an int, so these bounds do not overflow.
            return df.format(size / (1024 * 1024)) + "MB";
        }
        return df.format(size / (1024 * 1024 * 1024)) + "GB";
    }

    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (context.getExternalCacheDir() != null) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return formatFileSize(size);
    }

    public static void clearCache(Context context, String dirPath) {
        deleteContents(context.getCacheDir());
        if (dirPath != null) {
            deleteContents(new File(dirPath));
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            // A null or missing file adds 0, and so does a folder whose listFiles returns null.
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            // Subfolders are emptied first because delete only removes an empty folder; the root
            // passed in is kept, since only its children are deleted.
            child.delete();
        }
    }
}
