/*
 * Runs when the peer-to-peer connect timer fires. It sends the peer a bare control message with
 * code 1002 for p2pCallId, clears the boolean preference stored under that call's index, and
 * reports a connect timeout to voipP2PListener on the timer's own thread.
 */
package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import java.util.TimerTask;

class SelroBexCore$4 extends TimerTask {
    final SelroBexCore this$0;

    SelroBexCore$4(final SelroBexCore this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        final String json = StarIMMessageBuilder.buildBareControlMessage(this.this$0.userId, this.this$0.p2pCallId, 1002, null).toJson();
        StarLog.d(this.this$0.TAG, "sendVoipP2PMessage:" + json);
        // The length passed is json.length(), the count of UTF-16 characters in the JSON string.
        // For non-ASCII text this can differ from the encoded byte count.
        this.this$0.sendMsgDataToFar(json, json.length());
        // The preference is cleared whether or not a listener is set. On the receiving side, the
        // same 1002 code clears call state and triggers onVoipError.
        this.this$0.saveBooleanPref(BusinessIndexUtils.getIndex(this.this$0.p2pCallId), false);
        if (this.this$0.voipP2PListener != null) {
            this.this$0.voipP2PListener.onVoipConnectTimeout("p2p connection timeout");
        }
    }
}
