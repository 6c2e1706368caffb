// Stand-in for the UnionPay payment SDK (com.unionpay), which no registry serves; billing is not
// rebuilt. startPay opens UPPayResultActivity for result (request code 10), which answers with
// "pay_result" = "fail" (unpaid). Only a test's own call to setPayResultForTest may set another
// answer ("success" or "cancel").
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {
    private static final int REQUEST_CODE = 10;
    static volatile String payResult = "fail";

    private UPPayAssistEx() {
    }

    public static void setPayResultForTest(String result) {
        payResult = result == null ? "fail" : result;
    }

    public static void startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(context, UPPayResultActivity.class)
                .putExtra("tn", tn)
                .putExtra("mode", mode);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
