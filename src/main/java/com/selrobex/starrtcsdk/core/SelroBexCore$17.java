/*
 * Timer step that puts the accumulated static tickCount into stopQueue and then resets the count
 * to zero for the next interval.
 */
package com.selrobex.starrtcsdk.core;

import java.util.TimerTask;

final class SelroBexCore$17 extends TimerTask {
    SelroBexCore$17() {
    }

    @Override
    public void run() {
        try {
            SelroBexCore.stopQueue.put(SelroBexCore.tickCount);
            SelroBexCore.tickCount = 0;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
