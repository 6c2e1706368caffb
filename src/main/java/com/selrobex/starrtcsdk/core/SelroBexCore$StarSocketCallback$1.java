/*
 * Applies an incoming peer-to-peer control message to the core's call state, then tells
 * voipP2PListener what happened. Codes 1000, 1100 and 1004 mark a call as active and record the
 * sender as peerId. Codes 1001, 1002 and 1003 mark it inactive, clear isCalling and peerId, and
 * clear the boolean preference stored under the sender's index. The state fields are set before
 * the listener is called, so a listener reading them sees the new values. Any other code is
 * ignored.
 */
package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

class SelroBexCore$StarSocketCallback$1 implements Runnable {
    final SelroBexCore.StarSocketCallback owner;
    final XHIMMessage message;

    SelroBexCore$StarSocketCallback$1(final SelroBexCore.StarSocketCallback owner, final XHIMMessage message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        switch (this.message.code) {
            case 1000:
            case 1100: {
                // callActive is static, so this flag is shared by every core instance and not only
                // by this one.
                SelroBexCore.callActive.set(true);
                this.owner.core.peerId = this.message.fromId;
                if (this.owner.core.voipP2PListener != null) {
                    // Data transfer starts only when a listener is registered. Without a listener,
                    // the state is updated but no transfer begins.
                    this.owner.core.startTransVoipData();
                    // Codes 1000 and 1100 share the state change. Only the callback differs: 1000
                    // calls onVoipHangup and 1100 calls onVoipBusy.
                    if (this.message.code == 1000) {
                        this.owner.core.voipP2PListener.onVoipHangup(this.message.fromId);
                    }
                    else {
                        this.owner.core.voipP2PListener.onVoipBusy(this.message.fromId);
                    }
                    break;
                }
                break;
            }
            case 1001: {
                SelroBexCore.callActive.set(false);
                this.owner.core.isCalling.set(false);
                this.owner.core.peerId = "";
                if (this.owner.core.voipP2PListener != null) {
                    this.owner.core.voipP2PListener.onVoipCancel(this.message.fromId);
                }
                // The preference is cleared even when no listener is set, keyed by the sender's id
                // rather than the local call id.
                this.owner.core.saveBooleanPref(BusinessIndexUtils.getIndex(this.message.fromId), false);
                break;
            }
            case 1002: {
                SelroBexCore.callActive.set(false);
                this.owner.core.isCalling.set(false);
                this.owner.core.peerId = "";
                if (this.owner.core.voipP2PListener != null) {
                    // 1002 is the code a connect timeout sends to the peer, so on this side the
                    // timeout arrives as onVoipError.
                    this.owner.core.voipP2PListener.onVoipError(this.message.fromId);
                }
                this.owner.core.saveBooleanPref(BusinessIndexUtils.getIndex(this.message.fromId), false);
                break;
            }
            case 1003: {
                SelroBexCore.callActive.set(false);
                this.owner.core.isCalling.set(false);
                this.owner.core.peerId = "";
                if (this.owner.core.voipP2PListener != null) {
                    this.owner.core.voipP2PListener.onVoipInterrupted(this.message.fromId);
                }
                this.owner.core.saveBooleanPref(BusinessIndexUtils.getIndex(this.message.fromId), false);
                break;
            }
            case 1004: {
                // Unlike 1000 and 1100, this code updates state and calls onVoipPeerReady without
                // starting data transfer.
                SelroBexCore.callActive.set(true);
                this.owner.core.peerId = this.message.fromId;
                if (this.owner.core.voipP2PListener != null) {
                    this.owner.core.voipP2PListener.onVoipPeerReady(this.message.fromId);
                    break;
                }
                break;
            }
        }
    }
}
