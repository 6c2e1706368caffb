/*
 * Sends a broadcast with one fixed action and no extras; receivers registered for ACTION_UPDATE_UI
 * refresh their contact views.
 */
package com.albetia.youguang.im.broadcast;

import android.content.Context;
import android.content.Intent;

/** Broadcast: the contacts shown in the IM screens changed. */
public class CardcastUiUpdateUtil {
    public static final String ACTION_UPDATE_UI = "com.albetia.youguang.action.cardcast_update_ui";

    public static void broadcastUpdateUi(Context context) {
        context.sendBroadcast(new Intent(ACTION_UPDATE_UI));
    }
}
