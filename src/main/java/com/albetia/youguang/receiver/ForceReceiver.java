/*
 * Shows a global dialog carrying the "errormsg" extra when a "user_login_error" broadcast arrives;
 * every other action is ignored.
 */
package com.albetia.youguang.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.albetia.youguang.activity.GlobalDialogActivity;
import com.albetia.youguang.util.ActivityUtils;

public class ForceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (TextUtils.equals("user_login_error", intent.getAction())) {
            // With the main activity not running, the error is dropped and no dialog appears.
            if (!ActivityUtils.isMainActivityRunning(context)) {
                return;
            }
            String msg = intent.getStringExtra("errormsg");
            Intent i = new Intent(context, GlobalDialogActivity.class);
            i.putExtra("errormsg", msg);
            // NEW_TASK is needed because a receiver's context has no activity task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

}
