/*
 * Receiver that starts StepService when it gets the restart broadcast.
 */
package com.albetia.youguang.step;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.albetia.youguang.util.LogUtils;

public class StepReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.log("StepReceiver", "StepReceiver.onReceive");
        // Any other action is only logged; nothing is started.
        if (intent.getAction().equals("restart_step_service")) {
            Intent s = new Intent(context,StepService.class);
            context.startService(s);
        }
    }

}
