/*
 * Gives the app one logging path: every static shortcut here and in the nested Logger, DebugLog
 * and DebugBugger classes picks a priority and calls write. write filters by the DEBUG switch,
 * falls back to the default tag and passes the text built by join to android.util.Log.println. The
 * shortcuts differ only in priority, so adding or renaming one needs no other change. The boolean
 * overloads skip the call entirely when their flag is false.
 */
package com.albetia.youguang.util;

import android.util.Log;

/**
 * The app's log: static shortcuts plus the nested Logger, DebugLog and DebugBugger the callers use.
 * Each call joins its parts into one line and hands it to android.util.Log.
 */
public class LogUtils {

    /**
     * Global switch read on every write. When false, VERBOSE, DEBUG and INFO lines are dropped
     * while WARN and ERROR still go out. Being public and non-final, any caller can flip it at
     * runtime for all classes.
     */
    public static boolean DEBUG = true;

    private static final String DEFAULT_TAG = "youguang";

    /**
     * Concatenates the parts with no separator. A Throwable part becomes its full stack trace, and
     * a null part becomes the text null through StringBuilder.append. A null array yields an empty
     * string, so join("id=", 5, null) gives id=5null.
     */
    static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                if (part instanceof Throwable) {
                    sb.append(Log.getStackTraceString((Throwable) part));
                } else {
                    sb.append(part);
                }
            }
        }
        return sb.toString();
    }

    static void write(int priority, String tag, Object... parts) {
        // Android priorities rise from VERBOSE to ERROR, so this test lets only WARN and above
        // through when DEBUG is off.
        if (!DEBUG && priority < Log.WARN) {
            return;
        }
        // A null or empty tag falls back to the default tag, so every line still carries one.
        Log.println(priority, tag == null || tag.isEmpty() ? DEFAULT_TAG : tag, join(parts));
    }

    public static void d(String tag, Object... msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void debug(String tag, Object... msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void debug(boolean show, String tag, Object... msg) {
        if (show) {
            write(Log.DEBUG, tag, msg);
        }
    }

    public static void i(String tag, Object... msg) {
        write(Log.INFO, tag, msg);
    }

    public static void info(String tag, Object... msg) {
        write(Log.INFO, tag, msg);
    }

    public static void error(String tag, Object... msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void log(String tag, Object... msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void print(String tag, Object... msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static class Logger {

        public static void a(String tag, Object... msg) {
            write(Log.DEBUG, tag, msg);
        }

        public static void d(String tag, Object... msg) {
            write(Log.DEBUG, tag, msg);
        }

        public static void debug(String tag, Object... msg) {
            write(Log.DEBUG, tag, msg);
        }

        public static void logDebug(String tag, Object... msg) {
            write(Log.DEBUG, tag, msg);
        }

        public static void verbose(String tag, Object... msg) {
            write(Log.VERBOSE, tag, msg);
        }

        public static void i(String tag, Object... msg) {
            write(Log.INFO, tag, msg);
        }

        public static void info(String tag, Object... msg) {
            write(Log.INFO, tag, msg);
        }

        public static void logInfo(String tag, Object... msg) {
            write(Log.INFO, tag, msg);
        }

        public static void warn(String tag, Object... msg) {
            write(Log.WARN, tag, msg);
        }

        public static void e(String tag, Object... msg) {
            write(Log.ERROR, tag, msg);
        }

        public static void error(String tag, Object... msg) {
            write(Log.ERROR, tag, msg);
        }

        public static void log(String tag, Object... msg) {
            write(Log.DEBUG, tag, msg);
        }

        /**
         * Logs at DEBUG only when show is true, letting a caller keep a per-site switch on top of
         * the global DEBUG flag.
         */
        public static void log(boolean show, String tag, Object... msg) {
            if (show) {
                write(Log.DEBUG, tag, msg);
            }
        }

        public static void print(String msg) {
            write(Log.VERBOSE, DEFAULT_TAG, msg);
        }
    }

    public static class DebugLog {

        public static void log(String msg) {
            write(Log.DEBUG, DEFAULT_TAG, msg);
        }

        public static void print(String msg) {
            write(Log.VERBOSE, DEFAULT_TAG, msg);
        }
    }

    public static class DebugBugger {

        public static void log(String msg) {
            write(Log.DEBUG, DEFAULT_TAG, msg);
        }
    }
}
