/*
 * Writes debug text to Logcat under the tag SelrobexDemo; null prints as "null".
 */
package com.selrobex.demo.utils;

import android.util.Log;

public class LogUtil {
    public static void writeLog(String text) {
        Log.d("SelrobexDemo", String.valueOf(text));
    }
}
