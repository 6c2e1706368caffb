/*
 * Result callback that only logs the request outcome, status code and data under the SelroBexCore
 * tag. It takes no other action and keeps no state.
 */
package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.im.callback.IStarCallback;
import com.selrobex.starrtcsdk.core.utils.StarLog;

final class SelroBexCore$15 implements IStarCallback {
    SelroBexCore$15() {
    }

    @Override
    public void onResult(boolean reqSuccess, String statusCode, String data) {
        StarLog.d("SelroBexCore", "initVideoSize hardEncoderBig backfillVideoData reqSuccess=" + reqSuccess + "|statusCode=" + statusCode + "|data=" + data);
    }
}
