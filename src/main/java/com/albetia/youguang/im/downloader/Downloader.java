/*
 * Downloads chat media from a URL into one folder, set by init, which must run before addDownload.
 * A request first looks for a finished file, then joins or starts the single background transfer
 * for its URL. Requests made while that transfer runs are queued and all get its result. Data goes
 * to a ".part" file that is renamed only when complete, so a half-written file never takes the
 * final name.
 */
package com.albetia.youguang.im.downloader;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;

import com.albetia.youguang.im.util.ThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fetches chat media (voice, video) into one folder, once per URL: a file already there is handed back at once.
 * The listener is called on the main thread.
 */
public class Downloader {
    private static Downloader sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * URLs with a transfer in flight; the set also serves as the lock for mWaiting.
     */
    private final Set<String> mRunning = new HashSet<>();
    /**
     * Listeners of later requests for a URL that is already running; the first request's listener
     * is not stored here but captured by its own task.
     */
    private final Map<String, List<Pair<View, DownloadListener>>> mWaiting = new HashMap<>();
    private File mDir;

    public static synchronized Downloader getInstance() {
        if (sInstance == null) {
            sInstance = new Downloader();
        }
        return sInstance;
    }

    public void init(String dir) {
        mDir = new File(dir);
        // Creates the folder and any missing parents; a folder that already exists is left as it
        // is.
        mDir.mkdirs();
    }

    private File target(String url) {
        // The name is the hex hash of the whole URL plus the last path segment, with characters
        // other than word characters, '.' and '-' made '_'; e.g. ".../v/a b.mp4" gives
        // <hash>_a_b.mp4, and the hash prefix separates equal names from different URLs.
        String name = url.substring(url.lastIndexOf('/') + 1).replaceAll("[^\\w.\\-]", "_");
        return new File(mDir, Integer.toHexString(url.hashCode()) + "_" + name);
    }

    public void addDownload(final String url, final View progressView, final DownloadListener listener) {
        // Without init or a URL, the listener gets onFailed at once, on the caller's thread.
        if (mDir == null || url == null) {
            if (listener != null) {
                listener.onFailed(url, new FailReason(new IllegalStateException("no download folder")), progressView);
            }
            return;
        }
        final File file = target(url);
        // An empty file counts as missing and is fetched again.
        if (file.exists() && file.length() > 0) {
            if (listener != null) {
                listener.onComplete(url, file.getAbsolutePath(), progressView);
            }
            return;
        }
        final boolean first;
        synchronized (mRunning) {
            // add returns false when the URL is already running; the request then only waits for
            // that transfer.
            first = mRunning.add(url);
            if (!first && listener != null) {
                List<Pair<View, DownloadListener>> waiting = mWaiting.get(url);
                if (waiting == null) {
                    waiting = new ArrayList<>();
                    mWaiting.put(url, waiting);
                }
                waiting.add(new Pair<>(progressView, listener));
            }
        }
        if (listener != null) {
            // Every request, first or waiting, gets onStarted on the caller's thread before any
            // result.
            listener.onStarted(url, progressView);
        }
        if (!first) {
            return;
        }
        ThreadManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // The partial data sits beside the target under another name, so an interrupted
                // transfer never looks finished.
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
                    // renameTo reports failure by returning false rather than throwing, hence the
                    // explicit exception.
                    if (!part.renameTo(file)) {
                        throw new java.io.IOException("cannot save " + file);
                    }
                } catch (Exception e) {
                    // Any failure, including an HTTP error status that makes getInputStream throw,
                    // deletes the partial file.
                    part.delete();
                    error = e;
                }
                final List<Pair<View, DownloadListener>> waiters;
                // The URL is removed and its waiters taken under one lock, so a later request
                // starts a new transfer instead of joining one that has already reported.
                synchronized (mRunning) {
                    mRunning.remove(url);
                    waiters = mWaiting.remove(url);
                }
                final Throwable failure = error;
                // Results move to the main thread: queued waiters are told first, then the request
                // that started the transfer.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (waiters != null) {
                            for (Pair<View, DownloadListener> w : waiters) {
                                if (failure == null) {
                                    w.second.onComplete(url, file.getAbsolutePath(), w.first);
                                } else {
                                    w.second.onFailed(url, new FailReason(failure), w.first);
                                }
                            }
                        }
                        // With no listener on the first request, the waiters above are still
                        // notified.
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
