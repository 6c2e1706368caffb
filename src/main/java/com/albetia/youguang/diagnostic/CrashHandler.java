/*
 * Installs a process-wide handler for uncaught exceptions. For each crash it appends the stack
 * trace to a timestamped file under external storage, then passes the exception on. getInstance
 * creates the single instance on its first call, and the constructor runs init. init saves
 * whatever default handler was already installed and registers this object in its place. On a
 * crash, uncaughtException logs the error and writes the file through handleThrowable and
 * saveCrashInfo, then calls the saved handler so the earlier crash behaviour still runs.
 */
package com.albetia.youguang.diagnostic;

import android.content.Context;
import android.os.Environment;

import com.albetia.youguang.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 异常处理类
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String tag = "CrashHandle";

    private static CrashHandler instance;

    /**
     * Holds the handler that was the default before init replaced it. When it is null,
     * uncaughtException only logs and writes the file.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler(Context context) {
        init(context);
    }

    /**
     * 获取异常处理实例
     */
    public static CrashHandler getInstance(Context context) {
        // Only the first call creates the instance, so Context arguments passed on later calls are
        // ignored and init runs once through the constructor.
        if (null == instance) {
            LogUtils.debug(true, tag, "getInstance() sMe=null");
            instance = new CrashHandler(context);
        }
        if(instance==null) {
            throw new IllegalStateException("No CrashHandle here!");
        }

        return instance;
    }

    /**
     * 初始化
     */
    public final void init(Context context) {
        LogUtils.debug(true, tag, "init()");

        // The previous handler must be captured before this object replaces it; in the other
        // order, this object would be saved as its own successor and uncaughtException would call
        // itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        LogUtils.debug(true, tag, "defautHandle = " + Thread.getDefaultUncaughtExceptionHandler());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable tr) {
        LogUtils.error(tag, "uncaughtException() thread = " + thread + ", ex = " + tr);
        handleThrowable(tr);
        if (null != defaultHandler) {
            defaultHandler.uncaughtException(thread, tr);
        }
    }



    /**
     * Returns false and writes nothing for a null throwable; the returned value is not used by
     * uncaughtException.
     */
    private boolean handleThrowable(Throwable ex) {
        if (ex == null) {
            return false;
        }
        LogUtils.error(tag, ex.toString());
        // 保存错误日志
        saveCrashInfo(ex);

        return true;
    }


    private void saveCrashInfo(Throwable ex) {
        LogUtils.debug(true, tag, "saveCrashInfo()");
        FileOutputStream fos = null;
        PrintStream ps = null;

        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",
                    Locale.CHINA);
            String time = formatter.format(new Date());
            // Timestamps have one-second resolution, and the stream opens in append mode, so two
            // crashes within the same second share one file.
            String fileName = "youguang-crash-" + time + ".0";
            String logPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/albetia/youguang/";
            File dir = new File(logPath);
            if (!dir.exists()) {
                boolean successful = dir.mkdirs();
                if (!successful) {
                    LogUtils.error(tag, "dir.mkdirs fail");
                }
            }

            fos = new FileOutputStream(logPath + fileName, true);
            // Autoflush is on, and an unsupported charset name would raise
            // UnsupportedEncodingException, which is caught below.
            ps = new PrintStream(fos, true, "UTF-8");
            if (ex != null) {
                ex.printStackTrace(ps);
            }
            ps.flush();
        } catch (FileNotFoundException fne) {
            LogUtils.error(tag, fne.getMessage());
        } catch (UnsupportedEncodingException ue) {
            LogUtils.error(tag, ue.getMessage());
        } finally {
            // Each close is guarded so that a stream that never opened is skipped.
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogUtils.error(tag, "close fos fail", e);
                }
            }
            if (null != ps) {
                ps.close();
            }
        }
    }
}
