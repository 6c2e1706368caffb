/*
 * Runs a task's doInOtherThread on a new background thread, then posts its doInUIThread to the
 * main looper, so the UI half always runs after the background half ends.
 */
package com.albetia.youguang.im.helper;

import android.os.Handler;

import com.albetia.youguang.BaseApplication;

public class ThreadHelper {

    public interface ChangeThread {
        public void doInOtherThread();

        public void doInUIThread();
    }


    /**
     * Each call starts its own thread; there is no pooling or cancellation.
     */
    public static void run(final ChangeThread changeThread) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                changeThread.doInOtherThread();

                trunToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        changeThread.doInUIThread();
                    }
                });
            }
        }).start();
    }


    public static void trunToMainThread(Runnable runnable) {
        // A Handler bound to the application's main looper makes the post run on the UI thread
        // from any calling thread.
        Handler handler = new Handler(BaseApplication.getInstance().getApplicationContext().getMainLooper());
        handler.post(runnable);
    }

}
