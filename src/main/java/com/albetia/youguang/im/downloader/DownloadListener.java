/*
 * Callbacks, all on the main thread, for a download keyed by URL; each passes back the progress
 * view, so one listener can serve several views.
 */
package com.albetia.youguang.im.downloader;

import android.view.View;

/** The course of one download; the view is the progress view given to Downloader.addDownload. */
public interface DownloadListener {
    void onStarted(String url, View view);

    void onComplete(String url, String filePath, View view);

    void onFailed(String url, FailReason failReason, View view);

    void onCancelled(String url, View view);
}
