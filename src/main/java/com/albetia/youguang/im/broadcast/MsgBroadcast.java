/*
 * Two fire-and-forget broadcasts with no extras, one per action string. A receiver tells them
 * apart only by the action, and the sender gets no reply or delivery result.
 */
package com.albetia.youguang.im.broadcast;

import android.content.Context;
import android.content.Intent;

/** Broadcasts for the message list: the unread count changed, the list must be reloaded (HomeLoggedInFragment). */
public class MsgBroadcast {
    public static final String ACTION_MSG_UI_UPDATE = "com.albetia.youguang.action.msg_ui_update";
    public static final String ACTION_MSG_NUM_RESET = "com.albetia.youguang.action.msg_num_reset";

    public static void broadcastMsgUiUpdate(Context context) {
        context.sendBroadcast(new Intent(ACTION_MSG_UI_UPDATE));
    }

    public static void broadcastMsgNumReset(Context context) {
        context.sendBroadcast(new Intent(ACTION_MSG_NUM_RESET));
    }
}
