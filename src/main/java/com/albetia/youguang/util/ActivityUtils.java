/*
 * Queries ActivityManager for running tasks and processes to name the top activity, to tell
 * whether the app's main or login activity roots a task, and to map a pid to a process name. The
 * two activity names are built once, in the static initializer, from AppInfo.getPackageName() plus
 * fixed class suffixes. They are compared with each task's base activity by exact string equality.
 */
package com.albetia.youguang.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.albetia.youguang.manager.AppInfo;

import java.util.List;

/**
 *activity相关工具类
 */

public class ActivityUtils {
    private static String TAG = "SystemUtils";
    private static String mainActivityName;
    private static String loginActivityName;
    static {
        mainActivityName=AppInfo.getPackageName()+".activity.MainActivity";
        loginActivityName=AppInfo.getPackageName()+".activity.LoginActivity";
    }
    //获取app当前界面在前台的activity, 前提是有权限GET_TASKS
    public static String getTopActivityName(Context ctx) {
        // Takes only the first result of getRunningTasks(1), the front task, and returns its top
        // activity's class name; get(0) expects the list to hold at least one task.
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningActivitys = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo task = runningActivitys.get(0);
        ComponentName componentName = task.topActivity;
        String packagename = componentName.getPackageName();
        String classname = componentName.getClassName();
        LogUtils.Logger.debug("", "pkg:" + packagename);
        LogUtils.Logger.debug("", "cls:" + classname);
        return classname;
    }

    public static boolean isMainActivityRunning(Context context) {
        LogUtils.Logger.debug(TAG, "isMainRun");
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans up to 100 tasks and returns true as soon as any task's root activity is
        // MainActivity or LoginActivity, so a task started from the login screen also counts as
        // the app running.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : list) {
            LogUtils.Logger.debug(TAG, info.baseActivity.getClassName());
            if (mainActivityName.equals(info.baseActivity.getClassName())) {
                LogUtils.Logger.debug(TAG, "return true");
                return true;
            }

            if (loginActivityName.equals(info.baseActivity.getClassName())) {
                LogUtils.Logger.debug(TAG, "return true");
                return true;
            }
        }
        LogUtils.Logger.debug(TAG, "return false");
        return false;
    }

    public static String getProcessName(Context context, int pid) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns null both when the system gives no process list and when no entry has this pid.
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        if (procList == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }
}
