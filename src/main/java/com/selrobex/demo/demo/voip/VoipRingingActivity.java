/*
 * Started through lanchurRinging with the caller's id. It looks up a display name from the app
 * service, shows accept and refuse buttons, and listens only for the caller's hang-up event. All
 * three exits (accept, refuse and hang-up) go through the overridden finish, which posts
 * "stopRinging" on the EventBus before closing. Subclasses choose the call screen through
 * callScreen.
 */
package com.selrobex.demo.demo.voip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.selrobex.demo.demo.service.KeepLiveServiceHelper;
import com.selrobex.demo.demo.service.SelrobexDataInterface;
import com.selrobex.demo.utils.AEvent;
import com.selrobex.demo.utils.IEventListener;
import com.selrobex.starrtcsdk.api.XHClient;

import de.greenrobot.event.EventBus;

/**
 * An incoming video call rings with the caller's name where the app knows it: accept opens the call screen, refuse
 * declines it, the caller's hang-up closes it; closing stops the ring.
 */
public class VoipRingingActivity extends Activity implements IEventListener {
    /**
     * Passed unchanged to the call screen, which strips any name after a dash.
     */
    protected String targetId;

    public static void lanchurRinging(Context context, String targetId) {
        Intent intent = new Intent(context, VoipRingingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("targetId", targetId);
        context.startActivity(intent);
    }

    /**
     * accept starts whatever class this returns; VoipAudioRingingActivity returns the voice call
     * screen.
     */
    protected Class<? extends VoipActivity> callScreen() {
        return VoipActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetId = getIntent().getStringExtra("targetId");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        SelrobexDataInterface app = (SelrobexDataInterface) ARouter.getInstance()
                .build(KeepLiveServiceHelper.ROUTER_MALL_SERVICE).navigation();
        // If the app service or a known name is missing, the raw targetId is shown.
        String name = app == null ? null : app.getUserName(targetId);
        TextView caller = new TextView(this);
        caller.setText(TextUtils.isEmpty(name) ? targetId : name);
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
        AEvent.addListener("AEVENT_VOIP_REV_HANGUP", this);
    }

    /** The caller hung up. */
    @Override
    public void dispatchEvent(String aEventID, boolean success, Object eventObj) {
        finish();
    }

    @Override
    public void finish() {
        // Every path that closes the screen through finish, including accept, refuse and the
        // caller's hang-up, posts "stopRinging" first.
        EventBus.getDefault().post("stopRinging");
        super.finish();
    }

    @Override
    protected void onDestroy() {
        AEvent.removeListener("AEVENT_VOIP_REV_HANGUP", this);
        super.onDestroy();
    }

    public void accept() {
        Intent intent = new Intent(this, callScreen());
        intent.putExtra("targetId", targetId);
        intent.putExtra(VoipActivity.ACTION, VoipActivity.RING);
        // false makes the call screen accept the call instead of placing a new one.
        intent.putExtra("isCaller", false);
        startActivity(intent);
        // Called after startActivity, so the ring stops as the call screen opens.
        finish();
    }

    public void refuse() {
        // The refusal goes to the SDK with no callback, and the screen closes at once.
        XHClient.getInstance().getVoipManager().refuse(null);
        finish();
    }
}
