/*
 * Posted task that reports a reset to voipP2PListener with an empty reason. The listener must be
 * non-null when the task runs, since it is called without a check.
 */
package com.selrobex.starrtcsdk.core;

class SelroBexCore$5 implements Runnable {
    final SelroBexCore this$0;

    SelroBexCore$5(final SelroBexCore this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        this.this$0.voipP2PListener.onVoipReset("");
    }
}
