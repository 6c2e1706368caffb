/*
 * Launches an intent wrapped in a click broadcast, routing it through splash or login when the app
 * isn't ready. The wrapped intent is read from the "realIntent" extra and accepted only if it
 * names a component in this app's own package. If the main activity isn't running, the splash
 * screen starts instead and the wrapped intent is dropped. If a saved login can't be restored, the
 * login screen starts and receives the wrapped intent. Otherwise the wrapped intent is launched,
 * unless its class is already the top activity.
 */
package com.albetia.youguang.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.albetia.youguang.activity.LoginActivity;
import com.albetia.youguang.activity.SplashActivity;
import com.albetia.youguang.util.ActivityUtils;
import com.albetia.youguang.util.LogUtils.Logger;
import com.albetia.youguang.util.LoginUtil;

public class ClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("ClickReceiver", "onReceive getAction=" + intent.getAction() + " getCategories=" + intent.getCategories());
        Intent realIntent = intent.getParcelableExtra("realIntent");
        if (realIntent == null) {
            Logger.log("ClickReceiver", "realIntent=null");
            return;
        }
        ComponentName target = realIntent.getComponent();
        // A null component, as in an implicit intent, or another app's package ends handling here,
        // so only explicit intents to this app's own components are ever started.
        if (target == null || !TextUtils.equals(target.getPackageName(), context.getPackageName())) {
            Logger.log("ClickReceiver", "realIntent component not in package");
            return;
        }
        // Clears only the four URI-grant bits and keeps the other flags, so the forwarded intent
        // grants no URI access.
        realIntent.setFlags(realIntent.getFlags()
                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        String component = target.getClassName();
        Logger.log("ClickReceiver", "component" + component);

        if (!ActivityUtils.isMainActivityRunning(context)) {
            Intent startI = new Intent(context, SplashActivity.class);
            startI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startI);
        } else {
            if (!LoginUtil.restoreSavedLogin()) {
                Intent loginI = new Intent(context, LoginActivity.class);
                loginI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The wrapped intent is passed on under the same extra key for the login screen to
                // use.
                loginI.putExtra("realIntent", realIntent);
                context.startActivity(loginI);
            } else {
                String topActivity = ActivityUtils.getTopActivityName(context);
                Logger.log("ClickReceiver", "topActivity=" + topActivity);
                // Only launch the target if it is not already in the foreground
                if (!TextUtils.equals(component, topActivity)) {
                    // setFlags replaces every earlier flag with NEW_TASK alone, which Android
                    // requires when starting an activity from a receiver's context.
                    realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(realIntent);
                }
            }
        }
    }
}
