/*
 * Reports whether a service is running by scanning the system's list of running services for a
 * class name that contains the given string, logging each name it checks.
 */
package com.albetia.youguang.diagnostic;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.List;

public class ServiceUtils {

    public static boolean isServiceRunning(Context context, String serviceName){
        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // At most 100 entries are requested, so a matching service beyond that count is not seen.
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(100);
        if(runningService.size()<=0){
            return false;
        }
        Log.e("OnlineService：", serviceName);
        boolean isServiceRun = false;
        for (int i = 0; i < runningService.size(); i++) {
            Log.e("serviceName：",runningService.get(i).service.getClassName());
            // This is a substring test, so a serviceName that is only part of another class's name
            // also counts as running.
            if (runningService.get(i).service.getClassName().contains(serviceName)) {
                isServiceRun = true;
                break;
            }
        }
        return isServiceRun;
    }
}
