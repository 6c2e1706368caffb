/*
 * Sends an app-wide broadcast with ACTION_UPDATE; receivers registered for that action are
 * notified, and the intent carries no extras.
 */
package com.albetia.youguang.im.util;

import android.content.Context;
import android.content.Intent;

/** Broadcast: the list of group rooms changed. */
public class MucgroupUpdateUtil {
    public static final String ACTION_UPDATE = "com.albetia.youguang.action.muc_group_update";

    public static void broadcastUpdateUi(Context context) {
        context.sendBroadcast(new Intent(ACTION_UPDATE));
    }
}
