/*
 * Formats Unix-second timestamps as text in the default locale and time zone; chat times get
 * shorter the closer they are to the present.
 */
package com.albetia.youguang.im.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Chat times, in seconds since the epoch. */
public class TimeUtils {
    public static int sk_time_current_time() {
        // The milliseconds are dropped by integer division.
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static String sk_time_s_long_2_str(int seconds) {
        // The 1000L makes the product a long; with an int multiplication, seconds * 1000 would
        // overflow for any current time.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    /** HH:mm for today, MM-dd HH:mm this year, yyyy-MM-dd HH:mm before. */
    public static String sk_time_long_to_chat_time_str(int seconds) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(seconds * 1000L);
        String pattern;
        // The year is compared first because DAY_OF_YEAR alone repeats every year.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            // Same year but a different day, future days included, uses this middle form.
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(then.getTime());
    }

    /**
     * Takes milliseconds, unlike the other methods.
     */
    public static String f_long_2_str(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }
}
