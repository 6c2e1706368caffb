/*
 * Posted to the core's callbackHandler so that a successful result (true) reaches voipListener on
 * that handler's thread.
 */
package com.selrobex.starrtcsdk.core;

class SelroBexCore$2$1 implements Runnable {
    final SelroBexCore$2 videoCallback;

    SelroBexCore$2$1(SelroBexCore$2 videoCallback) {
        this.videoCallback = videoCallback;
    }

    @Override
    public void run() {
        this.videoCallback.core.voipListener.onResult(Boolean.valueOf(true));
    }
}
