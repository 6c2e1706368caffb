/*
 * Wraps one private preferences file that holds the IM login, with one shared instance built from
 * the application context, so the activity passed in is not kept. Setters save with apply, which
 * writes in the background and returns at once, and clearUserInfo empties the whole file.
 */
package com.albetia.youguang.im.sp;

import android.content.Context;
import android.content.SharedPreferences;

/** The IM login kept between starts: IM user id, telephone (user name), IM token, update flag. */
public class UserSp {
    private static final String SP_NAME = "im_user";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_TELEPHONE = "telephone";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_UPDATE = "update";
    /**
     * Created lazily under the class lock, so concurrent first calls still share one instance.
     */
    private static UserSp sInstance;
    private final SharedPreferences mSp;

    private UserSp(Context context) {
        mSp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized UserSp getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserSp(context);
        }
        return sInstance;
    }

    /**
     * Returns defValue when nothing is stored, for example after clearUserInfo.
     */
    public String getUserId(String defValue) {
        return mSp.getString(KEY_USER_ID, defValue);
    }

    public void setUserId(String value) {
        mSp.edit().putString(KEY_USER_ID, value).apply();
    }

    public String getTelephone(String defValue) {
        return mSp.getString(KEY_TELEPHONE, defValue);
    }

    public void setTelephone(String value) {
        mSp.edit().putString(KEY_TELEPHONE, value).apply();
    }

    public void setAccessToken(String value) {
        mSp.edit().putString(KEY_ACCESS_TOKEN, value).apply();
    }

    public boolean isUpdate(boolean defValue) {
        return mSp.getBoolean(KEY_UPDATE, defValue);
    }

    public void clearUserInfo() {
        mSp.edit().clear().apply();
    }
}
