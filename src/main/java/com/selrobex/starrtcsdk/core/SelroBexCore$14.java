/*
 * Times out a pending online-count request: if onlineNumCallback is still set, it is failed with
 * "5s timeout", and then the field is cleared.
 */
package com.selrobex.starrtcsdk.core;

import java.util.TimerTask;

class SelroBexCore$14 extends TimerTask {
    final SelroBexCore core;

    SelroBexCore$14(SelroBexCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        if (this.core.onlineNumCallback != null) {
            this.core.onlineNumCallback.failed("5s timeout");
        }
        this.core.onlineNumCallback = null;
    }
}
