/*
 * Stores and reads simple values in the private "share_data" SharedPreferences file, picking the
 * typed getter or putter from the value's runtime type. Writes go through ApplyCompat, which
 * prefers the asynchronous apply found once by reflection and falls back to a synchronous commit.
 */
package com.albetia.youguang.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SpUtil {
    /**
     * The default's type picks the getter, so it must match how the key was stored, or
     * SharedPreferences throws ClassCastException. A null or unsupported default, such as a
     * Double, returns null without reading.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return null;
    }


    public static void put(Context context, String key, Object val) {
        SharedPreferences sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (val instanceof String) {
            editor.putString(key, (String) val);
        } else if (val instanceof Integer) {
            editor.putInt(key, (Integer) val);
        } else if (val instanceof Boolean) {
            editor.putBoolean(key, (Boolean) val);
        } else if (val instanceof Float) {
            editor.putFloat(key, (Float) val);
        } else if (val instanceof Long) {
            editor.putLong(key, (Long) val);
        } else {
            // Any other type is stored as its toString text and can only be read back with a
            // String default. A null val reaches this branch and throws on toString.
            editor.putString(key, val.toString());
        }
        ApplyCompat.applyEditor(editor);
    }


    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        ApplyCompat.applyEditor(editor);
    }


    private static class ApplyCompat {
        /**
         * Resolved once, when ApplyCompat is first used. Null means apply was not found, and every
         * write then uses commit.
         */
        private static final Method applyMethod = findApplyMethod();

        /**
         * 返回一个SharedPreferences.Editor的apply()方法
         *
         * @return SharedPreferences.Editor的apply()方法
         */
        private static Method findApplyMethod() {
            try {
                Class cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {

            }
            return null;
        }

        /**
         * 优先使用apply()
         *
         * @param editor 执行方法
         */
        public static void applyEditor(SharedPreferences.Editor editor) {
            // Any reflection failure is ignored and falls through to commit, so the edit is still
            // written, only synchronously. commit's boolean result is discarded.
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException ignore) {

            } catch (IllegalAccessException ignore) {

            } catch (InvocationTargetException ignore) {

            }
            editor.commit();
        }
    }
}
