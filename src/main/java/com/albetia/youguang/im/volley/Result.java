/*
 * Holds the code and message of an IM upload answer; defaultParser turns one into a yes or no and,
 * on failure, can show the server's reason as a short toast.
 */
package com.albetia.youguang.im.volley;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/** Answer of the IM upload: resultCode 1 is success, otherwise resultMsg tells why. */
public class Result {
    public static final int CODE_SUCCESS = 1;

    private int resultCode;
    private String resultMsg;

    public int getResultCode() { return resultCode; }
    public void setResultCode(int resultCode) { this.resultCode = resultCode; }
    public String getResultMsg() { return resultMsg; }
    public void setResultMsg(String resultMsg) { this.resultMsg = resultMsg; }

    /** true for a success; otherwise false, showing the reason when showToast. */
    public static boolean defaultParser(Context context, Result result, boolean showToast) {
        // A null result counts as a failure.
        if (result != null && result.getResultCode() == CODE_SUCCESS) {
            return true;
        }
        // No toast without a context, a result and a non-empty message, so a failure may pass
        // silently; the return stays false either way.
        if (showToast && context != null && result != null && !TextUtils.isEmpty(result.getResultMsg())) {
            Toast.makeText(context, result.getResultMsg(), Toast.LENGTH_SHORT).show();
        }
        return false;
    }
}
