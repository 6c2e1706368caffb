package com.selrobex.demo.demo.p2p;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.selrobex.starrtcsdk.api.XHClient;

/** An incoming direct-link (P2P) call rings; refuse declines it. */
public class VoipP2PRingingActivity extends Activity {
    private String targetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetId = getIntent().getStringExtra("targetId");
        Button refuse = new Button(this);
        refuse.setText("拒绝");
        refuse.setOnClickListener(v -> refuse());
        setContentView(refuse);
    }

    public void refuse() {
        XHClient.getInstance().getVoipP2PManager().refuse(null);
        finish();
    }
}
