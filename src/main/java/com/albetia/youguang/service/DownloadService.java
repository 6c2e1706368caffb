/*
 * Downloads the file at the given url on IntentService's worker thread, one request at a time,
 * into the app's download folder. It then opens the package installer on it through the
 * FileProvider. start() queues a request. A failed download deletes the partial file and skips the
 * install.
 */
package com.albetia.youguang.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.albetia.youguang.util.AppCommonUtil;
import com.albetia.youguang.util.FileUtils;
import com.albetia.youguang.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new version of the app to the app's download folder and opens the installer on it.
 */
public class DownloadService extends IntentService {

    private static final String TAG = "DownloadService";
    private static final String EXTRA_URL = "url";

    public DownloadService() {
        super(TAG);
    }

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(EXTRA_URL, url);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or a missing url does nothing.
        String url = intent == null ? null : intent.getStringExtra(EXTRA_URL);
        if (url == null) {
            return;
        }
        // External app storage, or files/download in internal storage when that is unavailable.
        File dir = getExternalFilesDir("download");
        if (dir == null) {
            dir = new File(getFilesDir(), "download");
        }
        dir.mkdirs();
        String name = FileUtils.getFileName(url);
        // An empty name from the url becomes update.apk; an existing file with the same name is
        // overwritten.
        File file = new File(dir, name.isEmpty() ? "update.apk" : name);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Both streams close before the connection is released in finally.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KB chunks until read signals the end of the stream.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            LogUtils.Logger.error(TAG, "download failed: ", url, e);
            // The partial file is removed, so a broken archive is never handed to the installer.
            file.delete();
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(AppCommonUtil.getFileProviderUri(this, file),
                "application/vnd.android.package-archive");
        // A new task is required to start an activity from a service; the read grant lets the
        // installer open the content Uri.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(install);
        } catch (Exception e) {
            // Without an app to install it, the download stays on disk and the failure is only
            // logged.
            LogUtils.Logger.error(TAG, "no installer: ", e);
        }
    }
}
