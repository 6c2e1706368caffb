/*
 * Creates a MINI_KIND thumbnail of a video on the shared ThreadManager pool and posts the listener
 * call back to the main looper, so the listener may touch views.
 */
package com.albetia.youguang.im.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/** A video's first frame, made in the background and handed back on the main thread. */
public class EaseImageUtils {
    public interface OnLoadVideoThumbnailListener {
        void onLoadVideoThumbnail(String filePath, Bitmap bitmap);
    }

    public static void getVideoThumbnail(final String filePath, final OnLoadVideoThumbnailListener listener) {
        // Bound to the main looper, so the callback runs on the UI thread whichever thread called
        // this method.
        final Handler main = new Handler(Looper.getMainLooper());
        ThreadManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
                // When no thumbnail can be made (the bitmap is null), the listener is never
                // called.
                if (bitmap != null && listener != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoadVideoThumbnail(filePath, bitmap);
                        }
                    });
                }
            }
        });
    }
}
