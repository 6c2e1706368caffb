package com.albetia.youguang.im.downloader;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.albetia.youguang.im.util.ThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Fetches chat media (voice, video) into one folder, once per URL: a file already there is handed back at once.
 * The listener is called on the main thread.
 */
public class Downloader {
    private static Downloader sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<String> mRunning = new HashSet<>();
    private File mDir;

    public static synchronized Downloader getInstance() {
        if (sInstance == null) {
            sInstance = new Downloader();
        }
        return sInstance;
    }

    public void init(String dir) {
        mDir = new File(dir);
        mDir.mkdirs();
    }

    private File target(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1).replaceAll("[^\\w.\\-]", "_");
        return new File(mDir, Integer.toHexString(url.hashCode()) + "_" + name);
    }

    public void addDownload(final String url, final View progressView, final DownloadListener listener) {
        if (mDir == null || url == null) {
            if (listener != null) {
                listener.onFailed(url, new FailReason(new IllegalStateException("no download folder")), progressView);
            }
            return;
        }
        final File file = target(url);
        if (file.exists() && file.length() > 0) {
            if (listener != null) {
                listener.onComplete(url, file.getAbsolutePath(), progressView);
            }
            return;
        }
        synchronized (mRunning) {
            if (!mRunning.add(url)) {
                return;
            }
        }
        if (listener != null) {
            listener.onStarted(url, progressView);
        }
        ThreadManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                File part = new File(file.getPath() + ".part");
                Throwable error = null;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                    if (!part.renameTo(file)) {
                        throw new java.io.IOException("cannot save " + file);
                    }
                } catch (Exception e) {
                    part.delete();
                    error = e;
                }
                synchronized (mRunning) {
                    mRunning.remove(url);
                }
                final Throwable failure = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (failure == null) {
                            listener.onComplete(url, file.getAbsolutePath(), progressView);
                        } else {
                            listener.onFailed(url, new FailReason(failure), progressView);
                        }
                    }
                });
            }
        });
    }
}
