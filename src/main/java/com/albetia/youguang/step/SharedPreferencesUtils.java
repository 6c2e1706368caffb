/*
 * Wraps the private "step_count" preferences file in which StepService keeps the current date and
 * that day's step total across restarts.
 */
package com.albetia.youguang.step;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 计步的本地存储：当天日期与当天步数。
 */
public class SharedPreferencesUtils {
    private final SharedPreferences preferences;

    public SharedPreferencesUtils(Context context) {
        preferences = context.getSharedPreferences("step_count", Context.MODE_PRIVATE);
    }

    /**
     * A key never written reads as the default, which StepService's date check treats as a new
     * day.
     */
    String getString(String key) {
        return preferences.getString(key, "");
    }

    int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    /**
     * apply writes to disk in the background; a read right after already sees the new value.
     */
    void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
