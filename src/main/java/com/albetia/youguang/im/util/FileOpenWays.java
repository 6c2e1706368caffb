/*
 * Opens a local file in an app able to view its MIME type, guessed from the extension, and shares
 * it through the FileProvider when the file lies under its paths.
 */
package com.albetia.youguang.im.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.albetia.youguang.util.AppCommonUtil;

import java.io.File;

/** Opens a local file in an app that shows its type. */
public class FileOpenWays {
    private final Context mContext;

    public FileOpenWays(Context context) {
        mContext = context;
    }

    public void openFiles(String filePath) {
        File file = new File(filePath);
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        try {
            uri = AppCommonUtil.getFileProviderUri(mContext, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (IllegalArgumentException e) {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // Needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the intent, only a short toast is shown.
            Toast.makeText(mContext, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
