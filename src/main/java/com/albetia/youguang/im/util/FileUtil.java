/*
 * Builds the picker intent for opening any file and turns the picked Uri into a readable local
 * path. A file Uri gives its path directly; any other Uri is copied into the cache directory under
 * its display name. The intent from createGetContentIntent leads to an activity result whose Uri
 * goes to getPath.
 */
package com.albetia.youguang.im.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Picking a file to send. */
public class FileUtil {
    public static Intent createGetContentIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    /** A local path for the picked file: the file itself, or a copy in the cache of a content:// document. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A Uri with no scheme is treated as a bare path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        // The fallback name, used when the provider reports no usable display name.
        String name = "file";
        try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) {
                // getName strips any directory parts of the display name, so "a/b.pdf" becomes
                // "b.pdf" and the copy stays inside the cache dir.
                String display = new File(c.getString(0)).getName();
                // An empty name, "." or ".." would not name a file in the cache dir, so the
                // fallback name is kept for them.
                if (!display.isEmpty() && !display.equals(".") && !display.equals("..")) {
                    name = display;
                }
            }
        } catch (Exception ignored) {
        }
        // A copy with the same name overwrites the earlier one: if two picked files are both
        // called report.pdf, the second replaces the first in the cache.
        File copy = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            // openInputStream can return null; the result is then null.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            // Any read or write failure returns null, the same as a null Uri.
            return null;
        }
    }
}
