/*
 * Sets the number on the launcher icon by calling the launcher's badge content provider with this
 * app's package and SplashActivity as the icon's class.
 */
package com.albetia.youguang.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.albetia.youguang.activity.SplashActivity;

/**
 * The unread count on the launcher icon of Huawei launchers.
 */
public class BadgeUtils {

    public static void setBadgeCount(int count, Context context) {
        Bundle extra = new Bundle();
        extra.putString("package", context.getPackageName());
        extra.putString("class", SplashActivity.class.getName());
        // Negative counts are sent as 0.
        extra.putInt("badgenumber", Math.max(count, 0));
        try {
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extra);
        } catch (Exception e) {
            LogUtils.Logger.debug("BadgeUtils", "no badge provider: ", e.getMessage());
        }
    }
}
