/*
 * Inherits the whole call flow and changes only how the call is placed and the record type.
 * Accepting an incoming voice call still goes through the parent's accept. CALLING repeats the
 * parent's value.
 */
package com.selrobex.demo.demo.voip;

import com.selrobex.starrtcsdk.api.XHVoipManager;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;

/** A voice call: as VoipActivity, placed as an audio-only call (call record type 2). */
public class VoipAudioActivity extends VoipActivity {
    public static final String CALLING = "CALLING";

    @Override
    protected int callType() {
        return 2;
    }

    @Override
    protected void startCall(XHVoipManager voipManager, IXHResultCallback callback) {
        voipManager.audioCall(this, callee(), callback);
    }
}
