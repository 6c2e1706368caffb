package com.selrobex.demo.demo.voip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selrobex.starrtcsdk.api.XHClient;

/** An incoming video call rings: accept opens the call screen, refuse declines it. */
public class VoipRingingActivity extends Activity {
    protected String targetId;

    public static void lanchurRinging(Context context, String targetId) {
        Intent intent = new Intent(context, VoipRingingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("targetId", targetId);
        context.startActivity(intent);
    }

    protected Class<? extends VoipActivity> callScreen() {
        return VoipActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetId = getIntent().getStringExtra("targetId");
    }

    public void accept() {
        Intent intent = new Intent(this, callScreen());
        intent.putExtra("targetId", targetId);
        intent.putExtra(VoipActivity.ACTION, VoipActivity.RING);
        intent.putExtra("isCaller", false);
        startActivity(intent);
        finish();
    }

    public void refuse() {
        XHClient.getInstance().getVoipManager().refuse(null);
        finish();
    }
}
