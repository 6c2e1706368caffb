/*
 * Handler-posted counterpart that delivers a failed result (false) to voipListener when a VoIP
 * player reports an error.
 */
package com.selrobex.starrtcsdk.core;

class SelroBexCore$2$2 implements Runnable {
    final SelroBexCore$2 videoCallback;

    SelroBexCore$2$2(SelroBexCore$2 videoCallback) {
        this.videoCallback = videoCallback;
    }

    @Override
    public void run() {
        this.videoCallback.core.voipListener.onResult(Boolean.valueOf(false));
    }
}
