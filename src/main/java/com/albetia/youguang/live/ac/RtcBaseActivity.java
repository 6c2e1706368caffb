/*
 * One static token shared by every live screen; it stays null until setToken and outlives any
 * single activity.
 */
package com.albetia.youguang.live.ac;

import android.app.Activity;

/** Base of the live-room screens: holds the RTC token the app fetched for the room. */
public class RtcBaseActivity extends Activity {
    private static String token;

    public static void setToken(String rtcToken) {
        token = rtcToken;
    }

    public static String getToken() {
        return token;
    }
}
