/*
 * onCreate reads the target and role, registers for the four call-ending events, then places or
 * accepts the call. After that it builds the view and hands both players to the voip manager.
 * endCall is the single exit point: it is guarded by ended, writes the call record through the app
 * service, then finishes. It is reached from an SDK failure callback, any registered event, the
 * hang-up button, or onDestroy when the call is still live. Subclasses change only callType and
 * startCall.
 */
package com.selrobex.demo.demo.voip;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.selrobex.demo.demo.service.KeepLiveServiceHelper;
import com.selrobex.demo.demo.service.SelrobexDataInterface;
import com.selrobex.demo.utils.AEvent;
import com.selrobex.demo.utils.IEventListener;
import com.selrobex.starrtcsdk.api.XHClient;
import com.selrobex.starrtcsdk.api.XHVoipManager;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.pusher.XHCameraRecorder;

/**
 * A video call: the caller places it (extra isCaller), the callee accepts it; the call ends on
 * the peer's hang-up or refusal, or on leaving the screen, and the app is told to write the call
 * record (type 1 = video). The screen shows the peer's video, the own one in a corner, and a hang-up button.
 */
public class VoipActivity extends Activity implements IEventListener {
    /**
     * VoipRingingActivity passes RING under the ACTION key. This class itself reads only the
     * targetId and isCaller extras.
     */
    public static final String ACTION = "ACTION";
    public static final String CALLING = "CALLING";
    public static final String RING = "RING";

    protected String targetId;
    protected boolean isCaller;
    /**
     * Set once by endCall. It stops the record from being written twice and tells onDestroy
     * whether it still has to hang up.
     */
    protected boolean ended;

    /**
     * Passed to callingHangupVideo as the call record type; VoipAudioActivity returns 2.
     */
    protected int callType() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetId = getIntent().getStringExtra("targetId");
        isCaller = getIntent().getBooleanExtra("isCaller", false);
        // Registered before the call starts, so a hang-up, refusal, busy or error reported during
        // setup still ends the screen.
        AEvent.addListener("AEVENT_VOIP_REV_HANGUP", this);
        AEvent.addListener("AEVENT_VOIP_REV_REFUSED", this);
        AEvent.addListener("AEVENT_VOIP_REV_BUSY", this);
        AEvent.addListener("AEVENT_VOIP_REV_ERROR", this);
        XHVoipManager voipManager = XHClient.getInstance().getVoipManager();
        voipManager.setRecorder(new XHCameraRecorder());
        IXHResultCallback callback = new IXHResultCallback() {
            @Override
            public void success(Object data) {
            }

            @Override
            public void failed(String errMsg) {
                endCall();
            }
        };
        if (isCaller) {
            startCall(voipManager, callback);
        } else {
            // A missing isCaller extra defaults to false, so the screen accepts an incoming call
            // rather than placing one.
            voipManager.accept(this, callee(), callback);
        }
        FrameLayout root = new FrameLayout(this);
        StarPlayer his = new StarPlayer(this);
        StarPlayer mine = new StarPlayer(this);
        root.addView(his, new FrameLayout.LayoutParams(-1, -1));
        // The own video sits in a 240 by 320 pixel box in the top end corner, over the peer's
        // full-screen player.
        root.addView(mine, new FrameLayout.LayoutParams(240, 320, Gravity.TOP | Gravity.END));
        Button hangup = new Button(this);
        hangup.setText("挂断");
        hangup.setOnClickListener(v -> hangup());
        root.addView(hangup, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        voipManager.setupView(his, mine, null);
    }

    protected void startCall(XHVoipManager voipManager, IXHResultCallback callback) {
        voipManager.call(this, callee(), callback);
    }

    /** The peer's IM id: a single chat passes "<imId>-<name>", the contact card and the ringing screen the id alone. */
    protected String callee() {
        // For example, "u42-Ann" gives "u42", "u42" stays "u42", and null stays null. Only the
        // first dash splits, so "u42-Ann-B" also gives "u42".
        int dash = targetId == null ? -1 : targetId.indexOf('-');
        return dash < 0 ? targetId : targetId.substring(0, dash);
    }

    @Override
    public void dispatchEvent(String aEventID, boolean success, Object eventObj) {
        // Every registered event ends the call, whatever its id or success flag.
        endCall();
    }

    /** Leaves the screen after the call ended; the app writes the call record. */
    protected void endCall() {
        if (ended) {
            return;
        }
        ended = true;
        SelrobexDataInterface app = (SelrobexDataInterface) ARouter.getInstance()
                .build(KeepLiveServiceHelper.ROUTER_MALL_SERVICE).navigation();
        if (app != null) {
            // targetId goes into the record exactly as received, including any dash and name.
            app.callingHangupVideo(targetId, callType());
        }
        finish();
    }

    /** The local user hangs up. */
    public void hangup() {
        // The hang-up has no callback, so the screen ends at once without waiting for the SDK's
        // answer.
        XHClient.getInstance().getVoipManager().hangup(null);
        endCall();
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen while the call is live hangs up. That also writes the record and
        // calls finish.
        if (!ended) {
            hangup();
        }
        AEvent.removeListener("AEVENT_VOIP_REV_HANGUP", this);
        AEvent.removeListener("AEVENT_VOIP_REV_REFUSED", this);
        AEvent.removeListener("AEVENT_VOIP_REV_BUSY", this);
        AEvent.removeListener("AEVENT_VOIP_REV_ERROR", this);
        super.onDestroy();
    }
}
