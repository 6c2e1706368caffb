/*
 * Reads and writes booleans in the default SharedPreferences.
 */
package com.albetia.youguang.im.util;

import android.content.Context;
import android.preference.PreferenceManager;

/** The app's default shared preferences. */
public class PreferenceUtils {
    public static void putBoolean(Context context, String key, boolean value) {
        // apply() writes to disk in the background; a getBoolean right after it still sees the new
        // value from memory.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }
}
