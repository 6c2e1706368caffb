/*
 * Toast helpers built on Toast.makeText: short, long and centred toasts, with aliases that map to
 * short (show, showToast, showSuccess) or long (showWarning). showSingleToast keeps one shared
 * toast in a static field, so rapid calls replace the previous message instead of queueing behind
 * it.
 */
package com.albetia.youguang.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts. showSingleToast keeps one toast on screen and replaces its text.
 */
public class ToastUtils {

    /**
     * Holds the last toast from showSingleToast. It is made with the application context, so this
     * static reference does not keep an activity.
     */
    private static Toast singleToast;

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToastRes(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void show(Context context, String msg) {
        showShortToast(context, msg);
    }

    public static void showToast(Context context, String msg) {
        showShortToast(context, msg);
    }

    public static void showSuccess(Context context, String msg) {
        showShortToast(context, msg);
    }

    public static void showWarning(Context context, String msg) {
        showLongToast(context, msg);
    }

    public static void showCenterToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showSingleToast(Context context, String msg) {
        if (singleToast != null) {
            // Cancelling first hides the old text at once instead of letting it run out its time.
            singleToast.cancel();
        }
        singleToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        singleToast.show();
    }
}
