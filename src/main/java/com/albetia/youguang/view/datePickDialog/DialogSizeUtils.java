package com.albetia.youguang.view.datePickDialog;

import android.content.Context;

/**
 * Sizes for dialogs.
 */
public class DialogSizeUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
