/*
 * Reuses the parent's ringing screen and overrides only callScreen. Its static lanchurRinging
 * hides the parent's, so calling it through this class starts this class.
 */
package com.selrobex.demo.demo.voip;

import android.content.Context;
import android.content.Intent;

/** An incoming voice call rings; accepting opens the voice call screen. */
public class VoipAudioRingingActivity extends VoipRingingActivity {

    public static void lanchurRinging(Context context, String targetId) {
        Intent intent = new Intent(context, VoipAudioRingingActivity.class);
        // NEW_TASK lets a broadcast receiver or other non-activity context start the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("targetId", targetId);
        context.startActivity(intent);
    }

    @Override
    protected Class<? extends VoipActivity> callScreen() {
        return VoipAudioActivity.class;
    }
}
