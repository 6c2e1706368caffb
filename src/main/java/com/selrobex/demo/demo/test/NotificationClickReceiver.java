/*
 * Handles only the "notification_clicked" broadcast and ignores every other action. The targetId
 * extra is passed to the video ringing screen unless the isVideo extra is false. A missing isVideo
 * counts as video. Both screens are started through their static lanchurRinging helpers.
 */
package com.selrobex.demo.demo.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrobex.demo.demo.voip.VoipAudioRingingActivity;
import com.selrobex.demo.demo.voip.VoipRingingActivity;

/** A tap on the incoming-call notification opens the ringing screen for that call. */
public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("notification_clicked".equals(intent.getAction())) {
            String targetId = intent.getStringExtra("targetId");
            if (intent.getBooleanExtra("isVideo", true)) {
                VoipRingingActivity.lanchurRinging(context, targetId);
            } else {
                VoipAudioRingingActivity.lanchurRinging(context, targetId);
            }
        }
    }
}
