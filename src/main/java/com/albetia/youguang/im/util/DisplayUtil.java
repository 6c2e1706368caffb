/*
 * Converts dp to pixels, sizes voice bubbles from a duration, and reads the system auto-rotate
 * setting.
 */
package com.albetia.youguang.im.util;

import android.content.Context;
import android.provider.Settings;

/** Sizes on the screen. */
public class DisplayUtil {
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.75 is 27.5
        // + 0.5, which gives 28px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Width of a voice bubble: 60dp, growing with the length up to 200dp at 60 seconds. */
    public static int getVoiceViewWidth(Context context, int seconds) {
        // Clamped to 0..60, so a negative length gives 60dp and anything over a minute gives
        // 200dp; 30 seconds gives 60 + 70 = 130dp.
        int s = Math.max(0, Math.min(seconds, 60));
        return dip2px(context, 60 + 140f * s / 60);
    }

    public static boolean isScreenAutoRotate(Context context) {
        // A missing setting counts as off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }
}
