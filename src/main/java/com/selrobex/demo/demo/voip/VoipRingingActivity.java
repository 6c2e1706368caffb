package com.selrobex.demo.demo.voip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView caller = new TextView(this);
        caller.setText(targetId);
        root.addView(caller);
        Button accept = new Button(this);
        accept.setText("接听");
        accept.setOnClickListener(v -> accept());
        root.addView(accept);
        Button refuse = new Button(this);
        refuse.setText("拒绝");
        refuse.setOnClickListener(v -> refuse());
        root.addView(refuse);
        setContentView(root);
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
