/*
 * A single shared instance that installs itself as the default handler and keeps the earlier one
 * for chaining.
 */
package com.selrobex.starrtcsdk.core.utils;

import android.content.Context;

/** Logs an uncaught exception through StarLog, then hands it to the handler that was there before. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;
    private Context context;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this guard, a repeated init would save this handler as previous, and
        // uncaughtException would then call itself endlessly.
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StarLog.e("CrashHandler", t.getName() + ": " + android.util.Log.getStackTraceString(e));
        // With no earlier handler, logging is all that happens.
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}
