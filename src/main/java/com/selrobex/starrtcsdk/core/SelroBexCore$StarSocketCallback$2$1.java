/*
 * Delivers an incoming message. It first passes the message's contentData to the socket, then
 * hands the whole message to voipListener. Code 1000 goes to onVoipMessage and every other code to
 * onVoipCallRequest. The listener is read once into a local, so both the null check and the call
 * use the same reference. The dispatch to the socket happens even when no listener is set.
 */
package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.im.listener.IStarVoipListener;

class SelroBexCore$StarSocketCallback$2$1 implements Runnable {
    final SelroBexCore$StarSocketCallback$2 owner;

    SelroBexCore$StarSocketCallback$2$1(final SelroBexCore$StarSocketCallback$2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.owner.core.socket.dispatchData(this.owner.message.contentData);
        final int code = this.owner.message.code;
        final IStarVoipListener voipListener = this.owner.owner.core.voipListener;
        if (code == 1000) {
            if (voipListener != null) {
                voipListener.onVoipMessage(this.owner.message);
            }
        }
        else if (voipListener != null) {
            voipListener.onVoipCallRequest(this.owner.message);
        }
    }
}
