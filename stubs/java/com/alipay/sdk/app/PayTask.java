// Stand-in for the Alipay SDK (com.alipay.sdk), which no registry serves; billing is not rebuilt.
// payV2 answers unpaid (resultStatus 4000, the order was not paid). Only a test's own call to
// setResultStatusForTest may set another resultStatus, such as 9000.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String UNPAID = "4000";
    private static volatile String resultStatus = UNPAID;

    public PayTask(Activity activity) {
    }

    public static void setResultStatusForTest(String status) {
        resultStatus = status == null ? UNPAID : status;
    }

    /**
     * orderInfo and showPayLoading are ignored and the answer comes back at once, whereas Alipay's
     * payV2 blocks its thread until the user finishes paying.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", UNPAID.equals(resultStatus) ? "Alipay is not available here" : "");
        return result;
    }
}
