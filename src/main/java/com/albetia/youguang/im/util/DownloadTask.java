/*
 * A Thread that streams a URL into a file. The bytes go to a sibling .part file, which is renamed
 * to the final path only after the read loop reaches the end of the stream, so this task never
 * leaves a partial download under the final name. The caller constructs the task and calls
 * start(); the type is used only in the failure log.
 */
package com.albetia.youguang.im.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Saves the file at url to savePath on its own thread (type 2: a chat file). */
public class DownloadTask extends Thread {
    private final String mUrl;
    private final int mType;
    private final String mSavePath;

    public DownloadTask(String url, int type, String savePath) {
        mUrl = url;
        mType = type;
        mSavePath = savePath;
    }

    @Override
    public void run() {
        File file = new File(mSavePath);
        File part = new File(mSavePath + ".part");
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(mUrl).openConnection();
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            part.renameTo(file);
        } catch (Exception e) {
            // On any failure the partial file is removed, and the log line is the only report; the
            // caller is not told.
            part.delete();
            TanX.Log("download (type " + mType + ") failed: " + mUrl + " " + e);
        }
    }
}
