/*
 * Looks up the string resource named by the key on the application context at run time.
 * getIdentifier yields 0 when no such resource exists, and the key itself is then returned.
 */
package com.albetia.youguang.im.db;

import android.content.Context;

import com.albetia.youguang.BaseApplication;

/** Text looked up by key: the string resource of that name. */
public class InternationalizationHelper {
    public static String getString(String key) {
        Context context = BaseApplication.getInstance();
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? key : context.getString(id);
    }
}
